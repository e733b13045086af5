/*
 * Stores companies in companies_table together with their beacons and places, and rebuilds them on
 * read. Writes go through insertAll, which opens one transaction; for each company, BeaconDao and
 * PlaceDao write the child rows on this same database before the company row itself. Reads go
 * through readCompany, which decodes the JSON columns and queries BeaconDao for each row. open()
 * must run before any call, because the helper DAOs receive this class's database field. clear
 * empties beacons, places and companies in that order.
 */
package ru.gallarex.discount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.IBeacon;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.Place;

public class CompanyDao {

    private static final String TAG = CompanyDao.class.getSimpleName();

    // Database fields
    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    /**
     * readCompany reads these by position, so the order here must match its indices 0 to 9.
     */
    private String[] columns = {"COMPANY_ID", "NAME", "IMAGE_URL",
            "GLOBAL_DISCOUNT", "CATEGORY_NAME", "IS_INTERNET_SHOP",
            "COLUMN_IS_SHOWROOM", "UUID_LIST", "KEYWORDS","FLAG"};

    /**
     * Lets getImageUrl fetch just one column instead of the full row.
     */
    private String[] imageColumns = {"IMAGE_URL"};

    private Company readCompany(Cursor cursor) {
        Company company = new Company();
        company.setId(cursor.getInt(0));
        company.setName(cursor.getString(1));
        company.setImageUrl(cursor.getString(2));
        company.setGlobalDiscount(cursor.getInt(3));
        company.setCategory(cursor.getString(4));
        company.setInternetShop(cursor.getInt(5) == 1 ? true : false);
        company.setShowroom(cursor.getInt(6) == 1 ? true : false);

        Type listType = new TypeToken<ArrayList<String>>(){}.getType();
        // UUID_LIST and KEYWORDS hold JSON arrays written by insertAll with Gson, e.g. ["a","b"],
        // which Gson turns back into string lists here.
        ArrayList<String> beaconUuidList = new Gson().fromJson(cursor.getString(7), listType);

        listType = new TypeToken<List<String>>(){}.getType();
        List<String> keywords = new Gson().fromJson(cursor.getString(8), listType);
        company.setKeywords(keywords);

        company.setFlag(cursor.getLong(9));

        // Each row triggers one more query: a BeaconDao sharing this connection loads the beacons
        // with the same COMPANY_ID, so reading n companies costs n+1 queries.
        BeaconDao beaconDao = new BeaconDao(context);
        beaconDao.setDatabase(database);
        company.setBeaconsList(beaconDao.findByCompanyId(cursor.getInt(0)));
        company.setBeaconUuid(beaconUuidList);
        return company;
    }

    public CompanyDao(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    private boolean insertCompany(final int id, final String name, final String imageUrl, final int globalDiscount,
                                  final String categoryName, final int isInternetShop, final int isShowroom,
                                  final String uuidList, final List<IBeacon> beacons,
                                  final String keywords, final long flag, final List<Place> places, final int categoryId) {

        ContentValues values = new ContentValues();
        values.put("COMPANY_ID", id);
        values.put("NAME", name);
        values.put("IMAGE_URL", imageUrl);
        values.put("GLOBAL_DISCOUNT", globalDiscount);
        values.put("CATEGORY_NAME", categoryName);
        values.put("IS_INTERNET_SHOP", isInternetShop);
        values.put("COLUMN_IS_SHOWROOM", isShowroom);
        values.put("UUID_LIST", uuidList);
        values.put("KEYWORDS", keywords);
        values.put("FLAG", flag);

        // Child rows are written before the company row. Each helper opens a transaction nested in
        // insertAll's, so all three tables commit or roll back together.
        BeaconDao beaconDao = new BeaconDao(context);
        beaconDao.setDatabase(database);
        beaconDao.insertAll(beacons);
        if(1087 == id) {
            Log2.verbose("INS", String.valueOf(beaconDao.findByCompanyId(1087).size()));
        }

        PlaceDao placeDao = new PlaceDao(context);
        placeDao.setDatabase(database);
        // Every place gets this company's categoryId and name, not values taken from the Place
        // itself.
        placeDao.insertAll(places,categoryId,name);

        // The company row goes in last; a -1 here is returned but does not undo the beacons and
        // places already written in this transaction.
        return database.insert("companies_table", null, values) != -1;
    }

    public List<Company> findByCompanyId(final int companyId) {
        List<Company> companies = new ArrayList<>();
        String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM companies_table WHERE COMPANY_ID like ?";
        String[] selectionArgs = new String[]{String.valueOf(companyId)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = readCompany(cursor);
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        return companies;
    }

    /**
     * Writes all companies in one transaction. Any exception is logged and rethrown, after
     * endTransaction has run without setTransactionSuccessful and rolled back the whole batch. A
     * nested BeaconDao or PlaceDao transaction that ends unsuccessfully also rolls back the whole
     * batch.
     */
    public void insertAll(List<Company> companies){
        Log2.verbose(TAG,"insertCompanyList");
        int isInternetShop;
        int isShowroom;
        try {
            database.beginTransaction();
            for (Company company : companies) {
                isInternetShop = company.isInternetShop() ? 1 : 0;
                isShowroom = company.isShowroom() ? 1 : 0;
                // Gson writes a null list as the text null, which readCompany parses back to a
                // null list.
                String uuidsJson = new Gson().toJson(company.getBeaconUuid());
                String keywordsJson = new Gson().toJson(company.getKeywords());

                // The returned boolean is ignored, so a company row that SQLite rejects does not
                // stop the remaining companies.
                insertCompany(company.getId(), company.getName(), company.getImageUrl(),
                        company.getGlobalDiscount(), company.getCategory(), isInternetShop, isShowroom,
                        uuidsJson, company.getBeaconsList(), keywordsJson, company.getFlag(),company.getPlaces(),
                        company.getCategoryId());
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log2.verbose(TAG,"insertCompanyList catch");
            Log2.error(TAG, String.valueOf(e));
            throw e;
        } catch (Throwable t){
            t.printStackTrace();
            throw t;
        } finally {
            Log2.verbose(TAG,"insertCompanyList finally");
            database.endTransaction();
        }
    }

    public void clear() {
        BeaconDao beaconDao = new BeaconDao(context);
        beaconDao.setDatabase(database);
        // Each of the three deletes commits in its own transaction, so if the company delete
        // fails, the beacon and place tables stay empty.
        beaconDao.clear();
        PlaceDao placeDao = new PlaceDao(context);
        placeDao.setDatabase(database);
        placeDao.clear();
        try {
            database.beginTransaction();
            database.delete("companies_table", null, null);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log2.error(TAG,String.valueOf(e));
        } finally {
            database.endTransaction();
        }
    }

    public List<Company> findAll() {
        List<Company> companies = new ArrayList<>();
        Cursor cursor = database.query("companies_table", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = readCompany(cursor);
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        return companies;
    }

    public List<Company> search(final String term) {
        List<Company> companies = new ArrayList<>();
        String sqlName = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM companies_table WHERE NAME like ? LIMIT 5";
        String sqlKeyWords = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM companies_table WHERE KEYWORDS like ? LIMIT 5";
        // The term is wrapped for a substring match, e.g. "cafe" becomes "%cafe%"; any % or _ in
        // the term also acts as a wildcard.
        String[] selectionArgs = new String[] { "%" + term + "%" };
        // Name matches come first, then keyword matches, each capped at 5. The list therefore
        // holds at most 10 entries, and a company matching both appears twice.
        Cursor cursor = database.rawQuery(sqlName, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = readCompany(cursor);
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        // KEYWORDS is searched as its stored JSON text, so the pattern can also match the quotes
        // and commas between keywords.
        cursor = database.rawQuery(sqlKeyWords, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = readCompany(cursor);
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        return companies;
    }

    public List<Company> findPage(final int startPositionInTable) {
        List<Company> companies = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        // SQLite reads this as "offset,count": a start of 20 gives "20,10", which skips 20 rows
        // and returns up to the next 10. With no orderBy, the page order is whatever SQLite
        // returns.
        String limit = String.valueOf(startPositionInTable) + "," + "10";

        Cursor cursor = database.query("companies_table", columns,
                selection, selectionArgs, groupBy, having, orderBy, limit);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = readCompany(cursor);
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        return companies;
    }

    public List<Company> findShowrooms() {
        List<Company> companies = new ArrayList<>();
        String sql = "SELECT " + Arrays.toString(columns).replace("[", "").replace("]", "") +
                " FROM companies_table WHERE COLUMN_IS_SHOWROOM like ?";
        // insertAll stores isShowroom as 1 or 0, so binding "1" selects only companies whose flag
        // was true.
        String[] selectionArgs = new String[]{String.valueOf(1)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Company company = readCompany(cursor);
            companies.add(company);
            cursor.moveToNext();
        }
        cursor.close();
        return companies;
    }

    public String getImageUrl(final int companyId) {
        String sql = "SELECT " + Arrays.toString(imageColumns).replace("[", "").replace("]", "") +
                " FROM companies_table WHERE COMPANY_ID like ?";
        String[] selectionArgs = new String[]{String.valueOf(companyId)};
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // Returns an empty string when no company has that id; a stored NULL comes back as null
        // from getString.
        String imageUrl = "";
        if (cursor.moveToFirst()) {
            imageUrl = cursor.getString(0);
        }
        cursor.close();
        return imageUrl;
    }

    /**
     * Same result as findAll, including the per-row beacon query.
     */
    public List<Company> getAll() {
        return findAll();
    }

}
