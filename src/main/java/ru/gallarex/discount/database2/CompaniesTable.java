/*
 * Defines the companies_table schema and brings older databases up to it. createTable builds the
 * full table on a fresh database. upgradeTable adds 21 columns one ALTER at a time, each in its
 * own try block, so a column that already exists only logs an error and the rest are still added.
 */
package ru.gallarex.discount.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ru.gallarex.discount.company.Log2;

public class CompaniesTable {

    public static void createTable(SQLiteDatabase db) {

        // NAME and IMAGE_URL are not null here, so inserts on a freshly created table must supply
        // both.
        db.execSQL("create table companies_table(" +
                "ID integer, " +
                "COMPANY_ID integer, " +
                "NAME text not null, " +
                "IMAGE_URL text not null, " +
                "GLOBAL_DISCOUNT integer, " +
                "CATEGORY_NAME text, " +
                "IS_INTERNET_SHOP integer, " +
                "COLUMN_IS_SHOWROOM integer, " +
                "UUID_LIST text, " +
                "KEYWORDS text, " +
                "FLAG integer, " +
                "WEBSITE text, " +
                "PCOIN_VAL integer, " +
                "EMAIL text, " +
                "DESCRIPTION text, " +
                "BONUS_VAL integer, " +
                "PCOIN_PROC real, " +
                "WORK_H_H_FROM text, " +
                "WORK_H_H_TO text, " +
                "WORK_H_M_FROM text, " +
                "WORK_H_M_TO text, " +
                "LUNCH_H_H_FROM text, " +
                "LUNCH_H_H_TO text, " +
                "LUNCH_H_M_FROM text, " +
                "LUNCH_H_M_TO text, " +
                "PHONE text" +
                ");");

    }

    /**
     * Expects companies_table to exist already; ID, COMPANY_ID, NAME, GLOBAL_DISCOUNT and
     * CATEGORY_NAME are never added here, and any SQLException from an ALTER is caught and logged,
     * whatever its cause.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {

        Log2.warn(CompaniesTable.class.getName(),
                "Upgrading database from version " + oldV + " to " + newV);

        // Equal or lower versions only log the warning and change nothing.
        if (oldV < newV) {

            try {
                // Integer flag columns take DEFAULT 0, so rows that existed before the upgrade
                // read 0 instead of NULL; added text columns are NULL for those rows.
                db.execSQL("ALTER TABLE companies_table ADD COLUMN IS_INTERNET_SHOP INTEGER DEFAULT 0");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "IS_INTERNET_SHOP already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN UUID_LIST TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "UUID_LIST already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN COLUMN_IS_SHOWROOM INTEGER DEFAULT 0");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "COLUMN_IS_SHOWROOM already exists");
            }

            try {
                // Added without the NOT NULL of createTable, so IMAGE_URL can be NULL in tables
                // that were upgraded rather than freshly created.
                db.execSQL("ALTER TABLE companies_table ADD COLUMN IMAGE_URL TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "IMAGE_URL already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN KEYWORDS TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "KEYWORDS already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN FLAG INTEGER DEFAULT 0");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "FLAG already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN WEBSITE TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "WEBSITE already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN PCOIN_VAL INTEGER DEFAULT 0");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "PCOIN_VAL already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN EMAIL TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "EMAIL already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN DESCRIPTION TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "DESCRIPTION already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN BONUS_VAL INTEGER DEFAULT 0");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "BONUS_VAL already exists");
            }

            try {
                // PCOIN_PROC is REAL with no default, so older rows hold NULL rather than 0.
                db.execSQL("ALTER TABLE companies_table ADD COLUMN PCOIN_PROC REAL");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "PCOIN_PROC already exists");
            }

            // The eight working and lunch hour and minute columns are stored as text, matching
            // createTable.
            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN WORK_H_H_FROM TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "WORK_H_H_FROM already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN WORK_H_H_TO TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "WORK_H_H_TO already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN WORK_H_M_FROM TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "WORK_H_M_FROM already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN WORK_H_M_TO TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "WORK_H_M_TO already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN LUNCH_H_H_FROM TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "LUNCH_H_H_FROM already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN LUNCH_H_H_TO TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "LUNCH_H_H_TO already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN LUNCH_H_M_FROM TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "LUNCH_H_M_FROM already exists");
            }

            try {
                db.execSQL("ALTER TABLE companies_table ADD COLUMN LUNCH_H_M_TO TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "LUNCH_H_M_TO already exists");
            }

            try {
                // On a table built by the current createTable every ALTER fails, so an upgrade
                // logs 21 errors and changes nothing; a table lacking only PHONE logs 20 and gains
                // that one column.
                db.execSQL("ALTER TABLE companies_table ADD COLUMN PHONE TEXT");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "PHONE already exists");
            }

        }

    }

}
