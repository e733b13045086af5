/*
 * Shows the help screen: a list of FAQ entries with pull-to-refresh, plus a button for sending a
 * support question. onCreate injects the presenter, and onCreateView registers this fragment as
 * its view and requests the FAQ. The presenter answers through the FaqCallback methods: onFaq
 * fills the list, onJson confirms a sent question, and onError or onFaqError report failures.
 * Tapping an entry opens either the feedback screen or an image viewer for that entry.
 */
package ru.gallarex.discount.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.faq.Faq;
import ru.gallarex.discount.model.dto.faq.FaqImage;
import ru.gallarex.discount.model.dto.faq.FaqObj;
import ru.gallarex.discount.presenter.FaqPresenter;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.FaqCallback;
import ru.gallarex.discount.view.activity.AcFaqImagesViewer;
import ru.gallarex.discount.view.activity.AcFeedback;
import ru.gallarex.discount.view.adapters.FaqAdapter;
import ru.gallarex.discount.view.adapters.ImagePagerAdapter;
import ru.gallarex.discount.views.ToolbarController;

public class HelpFragment extends Fragment implements View.OnClickListener, FaqCallback {

    private final static String TAG = HelpFragment.class.getSimpleName();
    /**
     * Cached in onCreateView and used afterwards by every callback and dialog.
     */
    private android.support.v7.app.AppCompatActivity activity;
    private LinearLayout contentLayout;
    private Button supportButton;
    private ImagePagerAdapter faqImageAdapter;
    private FaqAdapter faqAdapter;
    private RecyclerView faqRecycler;

    @Inject
    FaqPresenter helpPresenter;
    private SwipeRefreshLayout refreshLayout;
    private ViewPager faqPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_help_layout, container, false);
        // The view is set before loadFaq below so the first result has a target.
        helpPresenter.setView(this);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefreshLayout);

        activity = (android.support.v7.app.AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(activity, toolbar);
        toolbarController.setRightButtonImage(R.drawable.bg_transparent);
        toolbarController.getRightButton().setOnClickListener(null);
        toolbarController.setTitle(activity.getString(R.string.help));
        toolbarController.hideCategorySortTab();
        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        contentLayout = (LinearLayout) root.findViewById(R.id.mainLayout);
        contentLayout.setBackgroundResource(ThemeResources.getThemeGradient(getContext()));

        faqPager = (ViewPager) root.findViewById(R.id.faqPager);
        faqImageAdapter = new ImagePagerAdapter(activity);

        faqRecycler = (RecyclerView) root.findViewById(R.id.faqRcv);
        faqRecycler.setLayoutManager(new LinearLayoutManager(activity));
        faqAdapter = new FaqAdapter(activity);
        faqRecycler.setAdapter(faqAdapter);

        supportButton = (Button) root.findViewById(R.id.supportBtn);
        supportButton.setOnClickListener(v -> showQuestionDialog());

        helpPresenter.loadFaq();

        // Each pull repeats the same load; onFaq and onError clear the spinner.
        refreshLayout.setOnRefreshListener(() -> helpPresenter.loadFaq());

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so helpPresenter is set before any lifecycle step
        // that uses it.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    private void showQuestionDialog(){
        DiyDialog dialog = DiyDialog.create(activity, activity.getLayoutInflater());
        // Both fields take plain text with sentence capitalisation; the second takes a phone
        // number or an email.
        EditText messageText = dialog.addEditText(activity.getString(R.string.message_text), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        EditText userEmail = dialog.addEditText(activity.getString(R.string.phone_email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.addSecondButton(activity.getString(R.string.cancel)).setOnClickListener(v->{
            dialog.dismiss();
        });
        // Sending builds question_text and contacts from the two fields as typed, hands the object
        // to the presenter and then closes the dialog.
        dialog.addFirstButton(activity.getString(R.string.send)).setOnClickListener(v -> {
            JsonObject object = new JsonObject();
            object.addProperty("question_text", messageText.getText().toString());
            object.addProperty("contacts", userEmail.getText().toString());
            helpPresenter.sendUserQuestion(object);
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    public void onJson(JsonObject json) {
        // The body is logged only when it is not a JSON null; the toast shows either way.
        if(!json.isJsonNull()) Log2.verbose(TAG, json.toString());
        Toast.makeText(activity, activity.getString(R.string.request_accepted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(HttpException exception) {
        // Clears any refresh spinner. String.valueOf turns the response into log text and also
        // handles a null response.
        if(refreshLayout != null) refreshLayout.setRefreshing(false);
        Log2.error(TAG, String.valueOf(exception.response()));
        exception.printStackTrace();
    }

    @Override
    public void onFaq(FaqObj faq) {

        // On each load the adapter gets the new list and the click listener is replaced, so taps
        // always search the latest list.
        List<Faq> faqs = faq.getFaq();
        faqAdapter.setFaqs(faqs);
        faqAdapter.notifyDataSetChanged();

        faqAdapter.setListener((id, isFeedBack) -> {
            // Feedback rows open the feedback screen and skip the image lookup.
            if (isFeedBack){
                activity.startActivity(AcFeedback.createIntent(activity));
                return;
            }
            // images of the question with the clicked id
            List<FaqImage> faqImages = new ArrayList<>();
            // The loop does not stop at a match, so the last entry with the clicked id wins. With
            // no match the list stays empty and the viewer opens with no images. Example: ids [3,
            // 7] and a click on 7 take the second entry's images.
            for (int i = 0; i < faqs.size(); i++) {
                boolean isFaq = (id == faqs.get(i).getId()) ? true : false;

                if(isFaq){
                    faqImages = faqs.get(i).getFaqImages();
                    Log2.verbose(TAG, "faqImages: " + faqImages.size());
                } else {
                    Log2.verbose(TAG, "fail");
                }
            }

            ArrayList<String> images = new ArrayList<>();
            // Only the high-resolution URL of each image is passed to the viewer, in list order.
            for (int i = 0; i < faqImages.size(); i++) {
                images.add(faqImages.get(i).getImageUrlHigh());
            }

            activity.startActivity(AcFaqImagesViewer.createIntent(activity, images));
        });

        if(refreshLayout != null) refreshLayout.setRefreshing(false);

    }

    @Override
    public void onFaqError(HttpException exception) {
        Toast.makeText(activity, activity.getString(R.string.operations_error), Toast.LENGTH_SHORT).show();
        exception.printStackTrace();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter end its work once the fragment is destroyed.
        if(helpPresenter != null)helpPresenter.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
