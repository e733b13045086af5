/*
 * Creates interests_category_table for interest categories and their selection state. The upgrade
 * runs the same create statement only when oldV is below newV and catches the SQLException an
 * existing table raises, so existing tables and rows stay unchanged.
 */
package ru.gallarex.discount.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ru.gallarex.discount.company.Log2;

public class InterestsCategoryTable {

    public static void createTable(SQLiteDatabase db) {

        db.execSQL("create table interests_category_table("
                + "ID integer, "
                + "CATEGORY_ID integer, "
                + "NAME text, "
                + "COMPANIES_COUNT integer, "
                + "TITLE_IMAGE_URL text, "
                + "CIRCLE_IMAGE_URL integer, "
                + "IS_SELECTED integer);");

    }

    /**
     * Columns are never added here, so an existing table keeps whatever columns it already had.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {

        Log2.warn(CompaniesTable.class.getName(),
                "Upgrading database from version " + oldV + " to " + newV);

        if (oldV < newV)

            try {
                db.execSQL("create table interests_category_table(ID integer, "
                        + "CATEGORY_ID integer, "
                        + "NAME text, "
                        + "COMPANIES_COUNT integer, "
                        + "TITLE_IMAGE_URL text, "
                        + "CIRCLE_IMAGE_URL integer, "
                        + "IS_SELECTED integer);");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "interests_category_table already exists");
            }

    }

}
