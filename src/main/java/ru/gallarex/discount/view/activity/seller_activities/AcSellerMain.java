/*
 * Turns a scanned code into a seller transaction. The code is an '&'-separated string whose fields
 * feed the transaction: field 0 sets the company id, 1 the code, 2 the discount value, 3 the
 * device and 4 the client id. BonusPresenter handles the network side, and its balance reply comes
 * back through onBonus or onError. With no active network, the transaction is written to a local
 * TransactionDao instead of being sent. onCoupon and onCouponError only show a toast or log.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;


import java.util.Arrays;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.database.TransactionDao;
import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.PushCoupon;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.presenter.BonusPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.BonusCouponCallback;

/**
 * Payment confirmation for a scanned code. onCreate parses the code and checks the company. The
 * client's bonus balance is then fetched (or taken as zero when offline or when the fetch
 * fails). Only after that are OK
 * and Cancel wired up to build the transaction.
 */
public class AcSellerMain extends AppCompatActivity implements BonusCouponCallback {

    @Inject
    BonusPresenter presenter;

    /**
     * It starts empty, so a missing "lastScannedCode" extra leaves a length of 0 and ends in the
     * scan-error toast instead of a null dereference.
     */
    private String[] qrParts = new String[0];
    /**
     * The logged-in seller's company from preferences. onCreate accepts a scan only when field 0
     * equals this value.
     */
    private String companyId;
    private String globalDiscount;


    /**
     * bonusBalance[0] is the client's bonus balance as a decimal string, and the bonus entered may not exceed
     * it. Each call sets fresh click listeners, replacing earlier ones.
     */
    private void confirmPayment(String[] bonusBalance) {
        final EditText sumEdit = (EditText) findViewById(R.id.editText);
        final EditText bonusEdit = (EditText) findViewById(R.id.editText2);

        final Button cancelButton = (Button) findViewById(R.id.dialogButtonCancel);
        Button okButton = (Button) findViewById(R.id.dialogButtonOK);

        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> {
                startActivity(new Intent(AcSellerMain.this, ActivitySeller.class));
                finish();
            });
        }

        if (okButton != null) {
            okButton.setOnClickListener(view -> {
                boolean isAmountValid;

                // The sum must pass isValidAmount before any bonus check. Otherwise the summ_empty
                // toast is shown and the form stays open.
                String summ = sumEdit.getText().toString();

                isAmountValid = isValidAmount(summ);

                if (isAmountValid) {
                    String bonus = String.valueOf(bonusEdit.getText());

                    // content_frame2 holds the bonus entry, and onBonus makes it visible only for
                    // a nonzero balance. While it stays INVISIBLE, an empty bonus counts as "0".
                    if (bonus.equals("") && findViewById(R.id.content_frame2).getVisibility() == View.INVISIBLE)
                        bonus = "0";

                    // With the bonus entry visible, an empty bonus or one failing isValidAmount is
                    // refused with a toast, and nothing is built.
                    if (bonus.equals("") && findViewById(R.id.content_frame2).getVisibility() != View.INVISIBLE)
                        Toast.makeText(getApplicationContext(), getString(R.string.points_empty), Toast.LENGTH_SHORT).show();

                    else if (!isValidAmount(bonus) && findViewById(R.id.content_frame2).getVisibility() != View.INVISIBLE)
                        Toast.makeText(getApplicationContext(), getString(R.string.points_error), Toast.LENGTH_SHORT).show();

                    else {
                        // Both sides are compared as doubles. For example, bonus "50" against a
                        // balance of "120.5" passes, while "130" gets the points_limit toast. With
                        // the offline balance "0", only a bonus of 0 passes.
                        if (Double.parseDouble(bonus) <= Double.parseDouble(bonusBalance[0])) {
                            PushCoupon pushCoupon = new PushCoupon();
                            Transaction transaction = new Transaction();

                            transaction.setType("transaction.type.SELLER");
                            transaction.setDevice(qrParts[3]);
                            // Field 0 of "0" means the code names no company, and the seller's
                            // companyId is used. onCreate has already required field 0 to equal
                            // companyId, so both branches set the same number.
                            if (!"0".equals(qrParts[0]))
                                transaction.setCompanyId(Integer.parseInt(qrParts[0]));
                            else
                                transaction.setCompanyId(Integer.parseInt(companyId));

                            transaction.setManagerId(PrefsHelper.getString2(this, "USER_ID"));
                            transaction.setSumm(summ);
                            transaction.setDiscountVal(Integer.parseInt(qrParts[2]));
                            transaction.setClientId(qrParts[4]);
                            transaction.setBonus(bonus);
                            transaction.setCode(qrParts[1]);

                            // Connectivity is checked again at click time. A form opened offline
                            // can therefore still send if the network returns, and the reverse.
                            NetworkInfo activeNetwork = AndroidUtils.getActiveNetworkInfo2(this);
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnected();

                            if (isConnected)
                                presenter.sendQrCode(transaction);
                            else {
                                // Offline: keep the transaction in the local database
                                TransactionDao transactionDao = new TransactionDao(this);
                                // The DAO is opened before the insert and closed after it on both
                                // the success and failure paths. The findAll calls only log the
                                // stored rows and their count.
                                transactionDao.open();

                                if (!transactionDao.insert(transaction)) {
                                    Toast.makeText(this, getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
                                    Log2.verbose("Db", String.valueOf(transactionDao.findAll()));
                                    Log2.verbose("Db", String.valueOf(transactionDao.findAll().size()));
                                } else {
                                    Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                                    Log2.verbose("Db", String.valueOf(transactionDao.findAll()));
                                    Log2.verbose("Db", String.valueOf(transactionDao.findAll().size()));
                                }
                                transactionDao.close();
                            }

                            // Analytics and the return to ActivitySeller follow the sent path and
                            // the stored path alike, right after sendQrCode is called or the row
                            // is stored.
                            AndroidUtils.initAnalytics((DsPlusApp) getApplicationContext(),
                                    "Продавец отсканировал купон - company_id: " + transaction.getCompanyId() +
                                            ", summ: " + transaction.getSumm());

                            startActivity(new Intent(AcSellerMain.this, ActivitySeller.class));
                            finish();

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.points_limit), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.summ_empty), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Offline, the balance cannot be fetched, so the form opens with a balance of "0". Any nonzero
     * bonus then fails the limit check. A failed fetch opens the form the same way.
     */
    private void loadBonuses(String companyId) {
        NetworkInfo activeNetwork = AndroidUtils.getActiveNetworkInfo2(AcSellerMain.this);
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected)
            presenter.loadUserBonus(qrParts[4], companyId);

        else {
            confirmPayment(new String[]{"0"});
        }
    }

    /**
     * Any fetch failure still opens the form with a zero balance, so a sale can be recorded
     * without a bonus.
     */
    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
        confirmPayment(new String[]{"0"});
    }

    /**
     * Only the first entry of companyBonuses is read, and an empty list counts as "0". The match
     * against "0" is on the exact string, so a balance of "0.0" still reveals the bonus views.
     */
    @Override
    public void onBonus(final CompanyBonus.BonusResponse response) {
        String bonusValue;
        if (response.companyBonuses.size() > 0) {
            bonusValue = response.companyBonuses.get(0).bonus;
        } else {
            bonusValue = "0";
        }
        System.out.println(bonusValue);
        if (!bonusValue.equals("0")) {
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            TextView bonusText = (TextView) findViewById(R.id.textView5);
            bonusText.setText(getString(R.string.user_has, bonusValue));

            findViewById(R.id.content_frame2).setVisibility(View.VISIBLE);
            System.out.println(bonusValue);
        }
        confirmPayment(new String[]{bonusValue});
    }

    @Override
    public void onCoupon(Coupon.CouponResponse response) {
        Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits on the dot. With a dot, only the part after the first dot is parsed, and it must be
     * below 100: "12.5" and "12.99" pass, "12.100" fails, and ".5" passes because the whole part
     * is not checked. Without a dot, any non-empty string passes without being parsed. "" splits
     * into one empty element and fails.
     */
    public boolean isValidAmount(String amount) {
        boolean result;
        String[] s = amount.split("[.]");
        try {
            if (s.length > 1) {
                double num = Double.parseDouble(s[1]);
                result = num < 100;
            } else {
                result = s.length > 0 && !s[0].equals("");
            }

        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    @Override
    public void onCouponError(HttpException t) {
        t.printStackTrace();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes first so that presenter is non-null when setView runs below.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_mony);
        Bundle bundle = getIntent().getExtras();
        // Registers this activity as the target of the presenter's onBonus, onError, onCoupon and
        // onCouponError calls.
        presenter.setView(this);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar3);
        setSupportActionBar(t);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        t.setNavigationIcon(R.drawable.ic_back_arrow_nd);
        t.setNavigationOnClickListener(v -> onBackPressed());

        RelativeLayout content = (RelativeLayout) findViewById(R.id.asd);
        ViewStyler.applyTypeface(content, DsPlusApp.regularFont);
        AndroidUtils.hideKeyboardOnTouch(findViewById(R.id.asd), this);

        companyId = PrefsHelper.getString2(this, "COMPANY_ID");
        globalDiscount = PrefsHelper.getString2(this, "GLOBAL_DISCOUNT_FOR_MANAGER");

        String string = bundle.getString("lastScannedCode");

        Log2.verbose("AcSellerMain", "lastScannedCode: " + string);

        String[] s = {"0"};

        if (string != null) {
            qrParts = string.split("&");
        }

        // Fewer than five fields is treated as an unreadable code, and the screen stays open.
        if (qrParts.length >= 5) {
            Log2.verbose("AcSellerMain", "companyId: " + companyId +
                    ", \n" + "s[0]: " + qrParts[0]);
            // Example: with seller company "7", the code "7&..." loads bonuses, and "9&..." is
            // rejected with scan_company_is_error and the screen closes.
            if (companyId.equals(qrParts[0])) {
                Log2.verbose("QR", Arrays.toString(qrParts));
                // Both branches pass the same value, because equality with companyId was just
                // checked.
                if (!"0".equals(qrParts[0])) {
                    Log2.verbose("BONUS", "called loadBonuses");
                    loadBonuses(qrParts[0]);
                } else {
                    loadBonuses(companyId);
                }
            }
            else
            {
                Toast.makeText(this, getString(R.string.scan_company_is_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.scan_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the scanner, unlike Cancel and a finished payment, which both go
                // to ActivitySeller.
                startActivity(new Intent(this, AcImageQrCode.class));
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the stop to the presenter whenever the activity leaves the foreground. The null
        // check covers a stop before injection.
        if (presenter != null) presenter.onStop();
    }
}
