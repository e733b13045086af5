/*
 * Lists the seller's past operations in a RecyclerView. onCreate injects and registers the
 * presenter, builds the list with an empty adapter, and then asks for the history by the USER_ID
 * and COMPANY_ID preferences. The reply arrives in onHistory, which swaps the adapter's list and
 * redraws the whole view. An error is only logged, so the list stays empty. The nested adapter
 * turns each operation into one row and formats its creation time as a date.
 */
package ru.gallarex.discount.view.activity.seller_activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.OperationHistoryList;
import ru.gallarex.discount.presenter.OperationHistoryPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ViewStyler;
import ru.gallarex.discount.view.HistoryCallback;

public class AcSellerOperationHistory extends AppCompatActivity implements HistoryCallback {

    @Inject
    OperationHistoryPresenter presenter;

    /**
     * Created in onCreate and read by onHistory, so it must exist before any reply comes back.
     */
    private AcSellerOperationHistory.OperationHistoryAdapter adapter;
    private RecyclerView historyList;
    private LinearLayoutManager layoutManager;


    private TextView titleText;
    private ImageView backgroundImage;

    private Toolbar toolbar;

    @Override
    public void onError(HttpException error) {
        error.printStackTrace();
    }

    /**
     * Replaces rather than appends, so a second reply shows only its own items.
     * notifyDataSetChanged is needed because setItems does not notify the view itself.
     */
    @Override
    public void onHistory(OperationHistoryList result) {
        Log2.verbose("oper", result.getOperationHistoryList().toString());
        adapter.setItems(result.getOperationHistoryList());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_operation_history_nd);
        presenter.setView(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        backgroundImage = (ImageView) findViewById(R.id.operationImageView);
        historyList = (RecyclerView) findViewById(R.id.operationHistRecView);

        // The toolbar title sits outside any view passed to ViewStyler here, so its font is set by
        // hand.
        titleText.setTypeface(DsPlusApp.regularFont);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationIcon(R.drawable.ic_back_arrow_nd);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        Glide.with(this)
                .load("")
                .placeholder(R.drawable.saler_bg)
                .centerCrop()
                .into(backgroundImage);

        layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);

        adapter = new AcSellerOperationHistory.OperationHistoryAdapter(this);
        historyList.setAdapter(adapter);

        String userId = PrefsHelper.getString2(this, "USER_ID");
        String companyId = PrefsHelper.getString2(this, "COMPANY_ID");

        // Called only after the adapter is attached, so onHistory always finds an adapter to fill.
        presenter.loadOperationsHistory(userId, companyId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.initAnalytics((DsPlusApp) getApplication(), "История операций продавца");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) presenter.onStop();
    }

    private static class OperationHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<OperationHistoryList.OperationHistory> items;
        private Context context;

        public OperationHistoryAdapter() {
        }

        public OperationHistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Null items, before any reply, count as zero rows, so the list can be attached before
            // data exists.
            return items != null ? items.size() : 0;
        }

        public OperationHistoryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_operation_history_nd, parent, false);
            OperationHistoryViewHolder holder = new OperationHistoryViewHolder(view);
            // The font is applied once per new holder rather than on each bind, because recycled
            // rows keep their typeface.
            ViewStyler.applyTypeface(holder.mainLayout, DsPlusApp.regularFont);
            return holder;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem(((AcSellerOperationHistory.OperationHistoryAdapter.OperationHistoryViewHolder) holder), position);
        }

        /**
         * Keeps the caller's list reference. The caller must notify the adapter afterward, as
         * onHistory does.
         */
        public void setItems(List<OperationHistoryList.OperationHistory> items) {
            this.items = items;
        }

        public void bindItem(OperationHistoryViewHolder holder, int position) {
            OperationHistoryList.OperationHistory item = items.get(position);

            // Locale.US fixes the digits, so the pattern renders the same on every device locale.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "dd.MM.yyyy HH:mm:ss", Locale.US);
            // DateFormat.format accepts any Number as milliseconds since the epoch. getCreatedAt
            // is wrapped as a Double, so 0 prints as 01.01.1970 00:00:00 in a UTC time zone, shown
            // in the device's default zone.
            String data = sdf.format(Double.valueOf(item.getCreatedAt()));

            holder.dateText.setText(data);
            // Example: coupon id 42 is shown as "#42".
            holder.operationIdText.setText("#".concat(String.valueOf(item.getCouponId())));
            holder.sumText.setText(String.valueOf(item.getSum()));
            holder.bonusesText.setText(String.valueOf(item.getBonusVal()));
            holder.discountText.setText(String.valueOf(item.getDiscountVal()));
            holder.clientIdText.setText(String.valueOf(item.getClientId()));
        }

        /**
         * Its fields are looked up once, when the row is inflated, so bindItem only sets text.
         */
        class OperationHistoryViewHolder extends RecyclerView.ViewHolder {

            LinearLayout mainLayout;
            TextView dateText, operationIdText, sumText, bonusesText, discountText, clientIdText;

            OperationHistoryViewHolder(View itemView) {
                super(itemView);
                mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);
                dateText = (TextView) itemView.findViewById(R.id.dateTextView);
                operationIdText = (TextView) itemView.findViewById(R.id.operationIdTextView);
                sumText = (TextView) itemView.findViewById(R.id.sumTextView);
                bonusesText = (TextView) itemView.findViewById(R.id.bonusesTextView);
                discountText = (TextView) itemView.findViewById(R.id.discountTextView);
                clientIdText = (TextView) itemView.findViewById(R.id.clientIdTextView);
            }
        }
    }
}
