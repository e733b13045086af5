/*
 * Background service that pushes locally stored transactions to the server and removes each one
 * once a success reply arrives. Each start command reads every row from TransactionDao and sends
 * it through the injected TransactionPresenter, using sendPinCode for client-type rows and
 * sendQrCode for the rest. It then adds the row count to pending. Replies come back through the
 * CouponCallback methods: a success deletes that row and decrements pending. The service stops
 * when pending reaches zero or on the first error.
 */
package ru.gallarex.discount.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.presenter.TransactionPresenter;
import ru.gallarex.discount.utils.NotificationHelper;
import ru.gallarex.discount.view.CouponCallback;

public class ForSendTransaction extends Service implements CouponCallback {

    private static final String TAG = ForSendTransaction.class.getSimpleName();

    private TransactionDao database;
    private List<Transaction> transactions = new ArrayList<>();
    /**
     * Number of requests sent but not yet answered with success, summed over all start commands.
     */
    private int pending;

    @Inject
    TransactionPresenter transactionSender;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Injection runs first because transactionSender is null until then, and the lines after
        // it use it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate();
        Log2.verbose(TAG, "on create");
        transactionSender.setView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.verbose(TAG, "on destroy");
        transactionSender.onStop();
        // The DAO stays open while replies arrive, since each success deletes its row.
        database.close();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The DAO is opened on the first start command and reused by later ones.
        if (database == null) {
            database = new TransactionDao(getApplicationContext());
            database.open();
        }
        transactions = database.findAll();
        pending += transactions.size();

        Log2.verbose(TAG, String.valueOf(transactions.size()));

        for (Transaction t : transactions) {
            // A string comparison on the stored type picks the call. Any other type, null
            // included, goes through sendQrCode.
            if ("transaction.type.CLIENT".equals(t.getType()))
                transactionSender.sendPinCode(t);
            else
                transactionSender.sendQrCode(t);
        }

        // With nothing to send, stop at once. Otherwise the service runs until every reply has
        // succeeded or an error callback stops it.
        if(pending == 0)
            stopSelf();


        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onJsonResult(JsonObject result, int id) {
        Log2.verbose(TAG, result.toString());

        JsonObject meta = result.get("meta").getAsJsonObject();
        Log2.verbose("META", String.valueOf(meta));

        String pcoins = meta.get("incoming_pcoin").getAsString();

        // Any value other than "0", for example "15", is shown to the user as a coin notification.
        if(!"0".equals(pcoins))
            NotificationHelper.getInstance(getApplicationContext()).showCoinsNotification(pcoins);

        // Only a success reply removes a row, so rows whose send failed stay stored and are read
        // again by findAll on the next start.
        database.deleteById(id);
        if (--pending <= 0)
            stopSelf();
    }

    @Override
    public void onError(HttpException t) {
        t.printStackTrace();
        // The whole service stops on the first failure, and unanswered rows stay in the table.
        stopSelf();
    }

    @Override
    public void onCouponResult(Coupon.CouponResponse response, int id) {
        Log2.verbose(TAG, response.toString());
        database.deleteById(id);
        if (--pending <= 0)
            stopSelf();
    }

    @Override
    public void onCouponError(HttpException t) {
        t.printStackTrace();
        stopSelf();
    }
}
