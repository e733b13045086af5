/*
 * Stores the locations of companies in places_table and reads them back as Place objects.
 * CompanyDao hands over its own database through setDatabase, so insertAll runs nested in that
 * caller's transaction; used alone, this class needs open() first. insertAll filters each place
 * with existsById before insertPlace writes it. findPlaces picks one of three queries, and
 * readPlace decodes the rows in the order the columns array fixes.
 */
package ru.gallarex.discount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.company.Place;

public class PlaceDao {

    private static final String TAG = PlaceDao.class.getSimpleName();

    // Database fields
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    private String[] columns = {"ID", "TITLE", "ADDRESS",
            "LON", "LAT", "RADIUS",
            "SHOWROOM", "COMPANY_ID", "COMPANY_NAME",
            "KIND_OF_PLACES","CATEGORY_ID"};

    private Place readPlace(Cursor cursor) {
        Place place = new Place();
        place.setId(cursor.getLong(0));
        place.setTitle(cursor.getString(1));
        place.setAddress(cursor.getString(2));
        place.setLon(cursor.getDouble(3));
        place.setLat(cursor.getDouble(4));
        place.setRadius(cursor.getInt(5));
        // SHOWROOM reads as true for any nonzero value; insertPlace writes only 1 or 0.
        place.setShowRoom(cursor.getInt(6)==0?false:true);
        place.setCompanyId(cursor.getInt(7));
        place.setCompanyName(cursor.getString(8));
        place.setKindOfPlaces(cursor.getInt(9));
        place.setCategoryId(cursor.getInt(10));
        return place;
    }

    public PlaceDao(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public void close() {
        dbHelper.close();
    }

    private boolean existsById(long id){
        // Counts the rows whose ID equals the given number; a count of zero means the place is
        // new.
        String Query = "Select * from places_table where ID = " + id;
        Cursor cursor = database.rawQuery(Query, null);
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    private boolean insertPlace(final Place place, final int categoryId, final String commonaName) {

        ContentValues values = new ContentValues();
        values.put("ID", place.getId());
        values.put("TITLE", place.getTitle());
        values.put("ADDRESS", place.getAddress());
        values.put("LON", place.getLon());
        values.put("LAT", place.getLat());
        values.put("RADIUS", place.getRadius());
        values.put("SHOWROOM", place.isShowRoom()?1:0);
        values.put("COMPANY_ID", place.getCompanyId());
        // COMPANY_NAME comes from the caller's name argument, not from the Place.
        values.put("COMPANY_NAME", commonaName);
        values.put("KIND_OF_PLACES", place.getKindOfPlaces());
        values.put("CATEGORY_ID", categoryId);

        // -1 means SQLite rejected the row; insertAll does not check it.
        return database.insert("places_table", null, values) != -1;
    }

    public void insertAll(List<Place> places, final int categoryId, final String name){
        try {
            database.beginTransaction();
            for (Place place : places) {
                // Skip places without coordinates and places already stored
                if(place.getLat()!=0 &&  place.getLon()!=0 && !existsById(place.getId())){
                    insertPlace(place,categoryId,name);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            // A failure is only logged and endTransaction then rolls back. Inside
            // CompanyDao.insertAll, that also fails the outer batch without an exception reaching
            // it.
            Log2.error(TAG,String.valueOf(e));
        } finally {
            database.endTransaction();
        }
    }

    public List<Place> findPlaces(String categoryId, boolean byKindOfPlace) {
        List<Place> places = new ArrayList<>();
        Cursor cursor;
        // byKindOfPlace takes precedence: when true, categoryId is ignored and only places with
        // KIND_OF_PLACES 100 are returned.
        if(byKindOfPlace) {
            String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                    " FROM places_table WHERE KIND_OF_PLACES like ?";
            String[] selectionArgs = new String[]{String.valueOf("100")};
            cursor = database.rawQuery(sql, selectionArgs);
        } else if(categoryId != null){
            String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                    " FROM places_table WHERE CATEGORY_ID like ?"  ;

            String[] selectionArgs = new String[]{String.valueOf(categoryId)};
            cursor = database.rawQuery(sql, selectionArgs);
        } else {
            cursor = database.query("places_table", columns, null, null, null, null, null);
        }
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Place place = readPlace(cursor);
            places.add(place);
            cursor.moveToNext();
        }
        cursor.close();
        return places;
    }

    public void clear() {
        try {
            database.beginTransaction();
            // A null where clause removes all places, whatever company they belong to.
            database.delete("places_table", null, null);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log2.error(TAG,String.valueOf(e));
        } finally {
            database.endTransaction();
        }
    }

}
