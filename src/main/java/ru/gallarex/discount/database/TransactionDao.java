/*
 * Persists Transaction records in transaction_table, and open() must run first. insert and its
 * alias save add one row, findAll and its alias getAll read every row through readTransaction, and
 * deleteById removes one by ID. The columns array and readTransaction's indices must keep the same
 * order.
 */
package ru.gallarex.discount.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.model.dto.Transaction;

public class TransactionDao {

    private SQLiteDatabase database;
    private DbHelper dbHelper;

    private String[] columns = {"ID", "TYPE",
            "DEVICE", "COMPANY_ID",
            "MANAGER_ID", "SUMM",
            "DISCOUNT_VAL", "CLIENT_ID",
            "BONUS", "CODE",
            "PIN"};

    /**
     * Mixes getInt and getString by position: index 0 ID, 3 COMPANY_ID and 6 DISCOUNT_VAL are read
     * as numbers, and the rest as text.
     */
    private Transaction readTransaction(Cursor cursor) {
        Transaction transaction = new Transaction();
        transaction.setId(cursor.getInt(0));
        transaction.setType(cursor.getString(1));
        transaction.setDevice(cursor.getString(2));
        transaction.setCompanyId(cursor.getInt(3));
        transaction.setManagerId(cursor.getString(4));
        transaction.setSumm(cursor.getString(5));
        transaction.setDiscountVal(cursor.getInt(6));
        transaction.setClientId(cursor.getString(7));
        transaction.setBonus(cursor.getString(8));
        transaction.setCode(cursor.getString(9));
        transaction.setPin(cursor.getString(10));
        return transaction;
    }

    public TransactionDao(Context context) {
        dbHelper = new DbHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void deleteById(final int tr_id) {
        // The id is bound as text, e.g. 7 becomes "7"; no error is raised when no row matches.
        database.delete("transaction_table","ID = ?",
                new String[] {String.valueOf(tr_id)});
    }

    public boolean insert(Transaction transaction) {
        ContentValues values = new ContentValues();
        // ID is not written, so its value for the new row comes from the table definition.
        values.put("TYPE", transaction.getType());
        values.put("DEVICE", transaction.getDevice());
        values.put("COMPANY_ID", transaction.getCompanyId());
        values.put("MANAGER_ID", transaction.getManager_id());
        values.put("SUMM", transaction.getSumm());
        values.put("DISCOUNT_VAL", transaction.getDiscountVal());
        values.put("CLIENT_ID", transaction.getClientId());
        values.put("BONUS", transaction.getBonus());
        values.put("CODE", transaction.getCode());
        values.put("PIN", transaction.getPin());
        return database.insert("transaction_table", null, values) != -1;
    }

    public List<Transaction> findAll() {
        List<Transaction> transactions = new ArrayList<>();
        Cursor cursor = database.query("transaction_table", columns, null, null, null, null, null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                Transaction transaction = readTransaction(cursor);
                transactions.add(transaction);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return transactions;
    }

    /**
     * Same as insert: true when SQLite accepted the row, false when insert returned -1.
     */
    public boolean save(Transaction transaction) {
        return insert(transaction);
    }

    public List<Transaction> getAll() {
        return findAll();
    }

}
