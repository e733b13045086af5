/*
 * Stores and reads beacon rows in i_beacon_table through an SQLiteDatabase that must be set by
 * open() or setDatabase() before any other call. setDatabase lets CompanyDao run this class on its
 * own connection, so these writes join that caller's open transaction. insertAll and clear wrap
 * their writes in a transaction. The find methods build each IBeacon from a cursor row through
 * readBeacon, so the columns array and readBeacon's indices must stay in the same order.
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
import ru.gallarex.discount.model.dto.IBeacon;

public class BeaconDao {
    private static final String TAG = BeaconDao.class.getSimpleName();

    // Database fields
    private SQLiteDatabase database;
    private DbHelper dbHelper;

    /**
     * Order matters: readBeacon reads by position, so index 0 is BEACON_ID and index 7 is
     * COMPANY_ID. Adding or moving a name here needs the same change in readBeacon.
     */
    private String[] columns = {"BEACON_ID", "NAME", "UUID",
            "MAJOR", "MINOR", "CREATED_AT",
            "UPDATE_AT", "COMPANY_ID"};

    private IBeacon readBeacon(Cursor cursor) {
        IBeacon iBeacon = new IBeacon();
        iBeacon.setId(cursor.getInt(0));
        iBeacon.setName(cursor.getString(1));
        iBeacon.setUuid(cursor.getString(2));
        iBeacon.setMajor(cursor.getInt(3));
        iBeacon.setMinor(cursor.getInt(4));
        iBeacon.setCreatedAt(cursor.getString(5));
        iBeacon.setUpdatedAt(cursor.getString(6));
        iBeacon.setCompanyId(cursor.getInt(7));
        return iBeacon;
    }

    public BeaconDao(Context context) {
        this.dbHelper = new DbHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Closes only a database this helper opened through open(); a database passed in with
     * setDatabase stays open for its owner.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * A null where clause removes every row. A failure is logged and not rethrown, and
     * endTransaction then rolls the delete back.
     */
    public void clear() {
        try {
            database.beginTransaction();
            database.delete("i_beacon_table", null, null);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log2.error(TAG,String.valueOf(e));
        } finally {
            database.endTransaction();
        }
    }

    private boolean insertBeacon(final int beaconId, final String name, final String uuid, final int major,
                                 final int minor, final String createdAt, final String updatedAt, final int companyId) {

        ContentValues values = new ContentValues();
        values.put("BEACON_ID", beaconId);
        values.put("NAME", name);
        values.put("UUID", uuid);
        values.put("MAJOR", major);
        values.put("MINOR", minor);
        values.put("CREATED_AT", createdAt);
        values.put("UPDATE_AT", updatedAt);
        values.put("COMPANY_ID", companyId);

        // insert reports a rejected row by returning -1 instead of throwing, so this boolean is
        // the only failure signal.
        return database.insert("i_beacon_table", null, values) != -1;
    }

    public void insertAll(List<IBeacon> iBeacons){
        try {
            database.beginTransaction();
            for (IBeacon iBeacon : iBeacons) {
                // The boolean from insertBeacon is not checked, so a rejected beacon is skipped
                // while the others still commit with the transaction.
                insertBeacon(iBeacon.getId(), iBeacon.getName(), iBeacon.getUuid(), iBeacon.getMajor(),
                        iBeacon.getMinor(), iBeacon.getCreatedAt(), iBeacon.getUpdatedAt(), iBeacon.getCompanyId());
              }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log2.error(TAG,String.valueOf(e));
        } finally {
            database.endTransaction();
        }

    }



    public List<IBeacon> findByCompanyId(final int companyId) {

        List<IBeacon> iBeacons = new ArrayList<>();

        // Arrays.toString gives "[BEACON_ID, NAME, ...]"; stripping the brackets leaves the
        // comma-separated column list the SELECT needs.
        String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM i_beacon_table WHERE COMPANY_ID like ?";
        // The id is bound as its decimal text, e.g. 42 becomes "42"; with no % or _ in it, LIKE
        // matches only that value.
        String[] selectionArgs = new String[] {String.valueOf(companyId)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IBeacon iBeacon = readBeacon(cursor);
            iBeacons.add(iBeacon);
            cursor.moveToNext();
        }
        cursor.close();
        return iBeacons;
    }

    public List<IBeacon> findByUuidMajorMinor(final String uuid, final int major, final int minor) {

        List<IBeacon> iBeacons = new ArrayList<>();

        String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM i_beacon_table WHERE UUID like ? " +
                " AND MAJOR like ? " +
                " AND MINOR like ?";
        // All three values go in as text. SQLite's LIKE ignores ASCII case by default, so a UUID
        // stored in upper case still matches a lower-case argument.
        String[] selectionArgs = new String[] {uuid, String.valueOf(major), String.valueOf(minor)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IBeacon iBeacon = readBeacon(cursor);
            iBeacons.add(iBeacon);
            cursor.moveToNext();
        }
        cursor.close();
        return iBeacons;
    }

    public List<IBeacon> findAll() {
        List<IBeacon> iBeacons = new ArrayList<>();
        String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM i_beacon_table";
        String[] selectionArgs = new String[0];
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            IBeacon iBeacon = readBeacon(cursor);
            iBeacons.add(iBeacon);
            cursor.moveToNext();
        }
        cursor.close();
        return iBeacons;
    }

    public List<IBeacon> getBeacons(final int companyId) {
        return findByCompanyId(companyId);
    }

}
