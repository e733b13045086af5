/*
 * Creates the i_beacon_table table for beacon records, each tied to a company ID. On any version
 * increase the upgrade runs the same create statement, and the SQLException raised when the table
 * already exists is caught and logged, leaving any existing table and its rows untouched.
 */
package ru.gallarex.discount.database2;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ru.gallarex.discount.company.Log2;

public class BeaconTable {

    public static void createTable(SQLiteDatabase db) {

        db.execSQL("create table i_beacon_table(" +
                "ID integer, " +
                "BEACON_ID integer, " +
                "NAME text, " +
                "UUID text, " +
                "MAJOR integer, " +
                "MINOR integer, " +
                "CREATED_AT text, " +
                "UPDATE_AT text, " +
                "COMPANY_ID integer " +
                ");");

    }

    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {

        Log2.warn(BeaconTable.class.getName(),
                "Upgrading database from version " + oldV + " to " + newV);

        // When oldV is not below newV only the warning is logged and the schema is left as it is.
        if (oldV < newV)

            try {
                db.execSQL("create table i_beacon_table(" +
                        "ID integer, " +
                        "BEACON_ID integer, " +
                        "NAME text, " +
                        "UUID text, " +
                        "MAJOR integer, " +
                        "MINOR integer, " +
                        "CREATED_AT text, " +
                        "UPDATE_AT text, " +
                        "COMPANY_ID integer " +
                        ");");
            } catch (SQLException e) {
                Log2.error("UPGRADE", "i_beacon_table already exists");
            }

    }

}
