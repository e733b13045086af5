/*
 * Creates transaction_table for transaction records with an autoincrement ID. The upgrade does not
 * compare versions: it always drops the table and recreates it empty, so every stored transaction
 * is lost.
 */
package ru.gallarex.discount.database2;

import android.database.sqlite.SQLiteDatabase;

import ru.gallarex.discount.company.Log2;

public class TransactionTable {

    public static void createTable(SQLiteDatabase db) {

        // The autoincrement ID is assigned by SQLite, and most other columns are not null and must
        // be supplied on insert.
        db.execSQL("create table transaction_table("
                + "ID integer primary key autoincrement, "
                + "TYPE text not null, "
                + "DEVICE text not null, "
                + "COMPANY_ID integer not null, "
                + "MANAGER_ID text, "
                + "SUMM text not null, "
                + "DISCOUNT_VAL integer not null, "
                + "CLIENT_ID text not null, "
                + "BONUS text, "
                + "CODE text not null, "
                + "PIN text "
                + ");");

    }

    public static void upgradeTable(SQLiteDatabase db, int oldV, int newV) {

        Log2.warn(CompaniesTable.class.getName(),
                "Upgrading database from version " + oldV + " to " + newV
                        + ", which will destroy all old data");

        // IF EXISTS keeps the drop from failing when the table is absent, so createTable always
        // runs on a clean name.
        db.execSQL("DROP TABLE IF EXISTS transaction_table");

        createTable(db);

    }

}
