/*
 * Keeps the interest categories in interests_category_table, and open() must run first. insert
 * writes one Category, findAll turns every row back into a Category through readCategory,
 * deleteByName removes rows by exact name and count reports the row total. The columns array and
 * readCategory's indices share one order.
 */
package ru.gallarex.discount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.model.dto.category.Category;

public class CategoryDao {

    private static final String TAG = CategoryDao.class.getSimpleName();

    private SQLiteDatabase database;
    private DbHelper dbHelper;
    private Context context;

    private String[] columns = {"CATEGORY_ID", "NAME", "COMPANIES_COUNT",
            "TITLE_IMAGE_URL", "CIRCLE_IMAGE_URL", "IS_SELECTED"};

    private Category readCategory(Cursor cursor) {
        Category category = new Category();
        category.setId(cursor.getLong(0));
        category.setName(cursor.getString(1));
        category.setCompaniesCount(cursor.getLong(2));
        category.setTitleImageUrl(cursor.getString(3));
        category.setCircleImageUrl(cursor.getString(4));
        // IS_SELECTED is written as 1 or 0 by insert; only a stored 1 reads back as selected, and
        // any other value reads as not selected.
        category.setSelected(cursor.getInt(5) == 1 ? true : false);
        return category;
    }

    public CategoryDao(Context context) {
        this.context = context;
        dbHelper = new DbHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public boolean deleteByName(String title){
        // True when at least one row had that NAME, so deleting the same name twice returns false
        // the second time.
        return (database.delete("interests_category_table", "NAME=?",
                new String[]{String.valueOf(title)}) > 0);
    }

    public boolean insert(Category category) {
        ContentValues values = new ContentValues();
        values.put("CATEGORY_ID", category.getId());
        values.put("NAME", category.getName());
        values.put("COMPANIES_COUNT", category.getCompaniesCount());
        values.put("TITLE_IMAGE_URL", category.getTitleImageUrl());
        values.put("CIRCLE_IMAGE_URL", category.getCircleImageUrl());
        values.put("IS_SELECTED", category.isSelected()?1:0);
        // Returns false when SQLite rejects the row, e.g. when a constraint in the table
        // definition fails; insert does not throw for that.
        return database.insert("interests_category_table", null, values) != -1;
    }

    public List<Category> findAll() {
        List<Category> companies = new ArrayList<>();
        Cursor cursor = database.query("interests_category_table", columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            companies.add(readCategory(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return companies;
    }

    public int count(){
        // Returns getCount of an unfiltered query, the same number of rows findAll would return.
        Cursor cursor = database.query("interests_category_table", columns, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

}
