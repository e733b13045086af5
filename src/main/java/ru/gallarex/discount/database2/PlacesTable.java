/*
 * Defines places_table, whose rows carry coordinates, a radius and company and category IDs. On a
 * version increase the upgrade first tries to create the table and then tries to add
 * KIND_OF_PLACES, each in its own try block so a failure of one does not stop the other.
 */
package ru.gallarex.discount.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ru.gallarex.discount.company.Log2;

public class PlacesTable {

    public static void createTable(SQLiteDatabase db) {

        // ID is the primary key, so inserting a second row with the same ID fails.
        db.execSQL("create table places_table("
                + "ID integer PRIMARY KEY, "
                + "TITLE text, "
                + "ADDRESS text, "
                + "LON real, "
                + "LAT real, "
                + "RADIUS integer, "
                + "SHOWROOM integer, "
                + "COMPANY_ID integer, "
                + "COMPANY_NAME text, "
                + "KIND_OF_PLACES integer, "
                + "CATEGORY_ID integer"
                + ");");

    }

    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {

        Log2.warn(PlacesTable.class.getName(),
                "Upgrading database from version " + oldV + " to " + newV);

        if (oldV < newV) {

            try {
                // On a database that already has places_table this fails and is only logged, and
                // the ALTER below still runs.
                db.execSQL("create table places_table("
                        + "ID integer PRIMARY KEY, "
                        + "TITLE text, "
                        + "ADDRESS text, "
                        + "LON real, "
                        + "LAT real, "
                        + "RADIUS integer, "
                        + "SHOWROOM integer, "
                        + "COMPANY_ID integer, "
                        + "COMPANY_NAME text, "
                        + "KIND_OF_PLACES integer, "
                        + "CATEGORY_ID integer"
                        + ");");

            } catch (SQLException e) {
                Log2.error("UPGRADE", "places_table already exists");
            }

            try {
                // When the table was just created above this column already exists, so the ALTER
                // fails and logs; only an older table without it gains the column.
                db.execSQL("ALTER TABLE places_table ADD COLUMN KIND_OF_PLACES INTEGER");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "KIND_OF_PLACES already exists");
            }

        }

    }

}
