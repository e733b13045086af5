/*
 * Opens the DsPlus.db file at schema version 14 and delegates table creation and upgrades to the
 * per-table classes in database2. It also turns on foreign key checks each time a writable
 * connection opens.
 */
package ru.gallarex.discount.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.gallarex.discount.database2.BeaconTable;
import ru.gallarex.discount.database2.CompaniesTable;
import ru.gallarex.discount.database2.InterestsCategoryTable;
import ru.gallarex.discount.database2.PlacesTable;
import ru.gallarex.discount.database2.TransactionTable;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new versions
        // on the next open.
        super(context, "DsPlus.db", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CompaniesTable.createTable(db);
        BeaconTable.createTable(db);
        TransactionTable.createTable(db);
        InterestsCategoryTable.createTable(db);
        PlacesTable.createTable(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // SQLite leaves foreign key enforcement off per connection, so it must be switched on
            // at every open.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CompaniesTable.upgradeTable(db,oldVersion,newVersion);
        BeaconTable.upgradeTable(db,oldVersion,newVersion);
        TransactionTable.upgradeTable(db,oldVersion,newVersion);
        InterestsCategoryTable.upgradeTable(db,oldVersion,newVersion);
        PlacesTable.upgradeTable(db,oldVersion,newVersion);
    }
}
