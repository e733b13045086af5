/*
 * Shows the referral screen: the user's promo code with copy and share buttons, and the list of
 * friends the user invited. onCreateView first reads the promo code and the referral list from
 * preferences. Each onResume then asks the presenter for fresh user info, and onUser puts the
 * returned promo code into the text view. The toolbar's right button opens a help dialog, and an
 * inner adapter numbers the stored referral names.
 */
package ru.gallarex.discount.view.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import javax.inject.Inject;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.presenter.UserInfoPresenter;
import ru.gallarex.discount.utils.AndroidUtils;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ShareUtils;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.MobileUserView;
import ru.gallarex.discount.views.ToolbarController;

public class InviteFriendFragment extends Fragment implements MobileUserView{

    private ImageView peopleImage;
    private TextView peopleText;
    private ImageView presentImage;
    private TextView presentText;
    private ImageView arrowImage;
    private ImageView arrowImage2;
    private TextView inviteText25;
    private TextView inviteText25Label;
    private TextView promoCodeText;
    private TextView invitedFriendsTextView;
    private RecyclerView invitedFriendsRecycler;
    private Button inviteButton;
    /**
     * Cached in onCreateView and read later by the click handlers and by onResume, which the
     * fragment lifecycle runs after onCreateView.
     */
    private android.support.v7.app.AppCompatActivity activity;
    private InvitedFriendsAdapter invitedFriendsAdapter;
    private ImageButton copyButton;

    @Inject
    UserInfoPresenter inviteFriendPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_invite_friend, null);

        activity = (android.support.v7.app.AppCompatActivity) getActivity();

        // The view is registered before the user info load started in onResume(), so onUser has a target.
        inviteFriendPresenter.setView(this);

        peopleImage = (ImageView) root.findViewById(R.id.InviteFriendPeopleImage);
        inviteText25 = (TextView) root.findViewById(R.id.InviteFriend25Image);
        presentImage = (ImageView) root.findViewById(R.id.InviteFriendPresentImage);

        arrowImage = (ImageView) root.findViewById(R.id.InviteFriendArrow);
        arrowImage2 = (ImageView) root.findViewById(R.id.InviteFriendArrow2);

        peopleText = (TextView) root.findViewById(R.id.InviteFriendPeopleTxt);
        inviteText25Label = (TextView) root.findViewById(R.id.InviteFriend25Txt);
        presentText = (TextView) root.findViewById(R.id.InviteFriendPresentTxt);
        invitedFriendsTextView = (TextView) root.findViewById(R.id.invitedFriendsTextView);

        // All accent backgrounds and label colours come from ThemeResources, so the screen follows
        // the active theme.
        peopleImage.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));

        copyButton = (ImageButton) root.findViewById(R.id.copyToBufferBtn);
        copyButton.setBackgroundResource(ThemeResources.getGreyRoundBorder(activity));

        inviteText25.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));
        arrowImage.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));
        arrowImage2.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));
        presentImage.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));
        peopleText.setTextColor(ThemeResources.getMainGradientStart(activity));
        inviteText25Label.setTextColor(ThemeResources.getMainGradientStart(activity));
        presentText.setTextColor(ThemeResources.getMainGradientStart(activity));

        promoCodeText = (TextView) root.findViewById(R.id.InviteFriendPromoCode);
        invitedFriendsRecycler = (RecyclerView) root.findViewById(R.id.InviteFriendRecyclerView);
        inviteButton = (Button) root.findViewById(R.id.InviteFriendInviteBtn);

        promoCodeText.setTypeface(DsPlusApp.regularFont);
        inviteButton.setTypeface(DsPlusApp.regularFont);

        inviteButton.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));
        invitedFriendsRecycler.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));
        promoCodeText.setBackgroundResource(ThemeResources.getThemeRoundBackground(activity));

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController(activity, toolbar);
        toolbarController.setRightButtonImage(R.drawable.ic_help);
        // The shared toolbar's right button opens a one-button help dialog here; the button label
        // is a literal, not a string resource.
        toolbarController.getRightButton().setOnClickListener(v -> {
            DiyDialog dialog = DiyDialog.create(activity, activity.getLayoutInflater());
            dialog.addText(activity.getString(R.string.invite_friend_text));
            dialog.addButton("\u041e\u043a").setOnClickListener(v1->{
                dialog.dismiss();
            });
            dialog.show();
        });
        toolbarController.setTitle(activity.getString(R.string.invite_friend));
        toolbarController.hideCategorySortTab();
        // These host-activity views change here, not in this layout: the drawer container is shown
        // and the main pager is hidden.
        activity.findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        // The stored code is shown right away; onUser later overwrites it with the server value.
        promoCodeText.setText(PrefsHelper.getString2(getContext(), "ru.gallarex.discount.PROMO_CODE"));

        String json = PrefsHelper.getString2(getContext(), "REFERRALS_JSON");
        Type type = new TypeToken<List<String>>(){}.getType();
        // Referrals are stored as a JSON array of strings. A missing key can make Gson return
        // null, which the check below treats like an empty list.
        List<String> referrals = new Gson().fromJson(json,type);

        // The recycler gets a layout manager and adapter only when there is at least one referral.
        // Otherwise it stays empty and the label switches to the other text.
        if(referrals != null && !referrals.isEmpty()){
            invitedFriendsAdapter = new InvitedFriendsAdapter(getContext(), referrals);
            invitedFriendsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            invitedFriendsRecycler.setAdapter(invitedFriendsAdapter);
            invitedFriendsAdapter.notifyDataSetChanged();

            invitedFriendsTextView.setText(activity.getString(R.string.you_invited));
        } else {
            invitedFriendsTextView.setText(activity.getString(R.string.you_invited_here));
        }

        inviteButton.setOnClickListener(v -> {
            // The share text uses the promo code from preferences, not the text view, so it can
            // differ from what onUser displayed.
            ShareUtils.share(activity,
                    activity.getString(R.string.share_text, PrefsHelper.getString2(getContext(), "ru.gallarex.discount.PROMO_CODE")));
        });

        copyButton.setOnClickListener(v -> {
            ClipboardManager myClipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip;
            // Copying reads the text view, so it picks up a code set by onUser; the clip label is
            // empty.
            myClip = ClipData.newPlainText("",promoCodeText.getText().toString());
            myClipboard.setPrimaryClip(myClip);

            Toast.makeText(activity, activity.getString(R.string.copied), Toast.LENGTH_SHORT).show();
        });

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so the presenter exists before onCreateView
        // registers the view.
        DsPlusApp.getComponent().inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onError(HttpException exception) {
        // Errors only print the stack trace; the promo code from preferences stays on screen.
        exception.printStackTrace();
    }

    @Override
    public void onUser(MobileUser mobileUser) {
        // Called with the loaded user; the promo text is updated each time a load started in
        // onResume delivers a result.
        promoCodeText.setText(mobileUser.getUser().getPromo());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(inviteFriendPresenter != null)inviteFriendPresenter.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // USER_ID is kept as a string and parsed to an int here. Both the load and the analytics
        // screen event repeat every time the fragment resumes.
        inviteFriendPresenter.loadUserInfo(Integer.parseInt(PrefsHelper.getString2(activity, "USER_ID")));
        AndroidUtils.initAnalytics((DsPlusApp) activity.getApplication(), activity.getString(R.string.invite_friend));
    }

    /**
     * Keeps the list it is given rather than a copy. As a non-static inner class, each adapter
     * holds a reference to the fragment.
     */
    public class InvitedFriendsAdapter extends RecyclerView.Adapter<InvitedFriendsAdapter.InvitedFriendViewHolder>{

        private List<String> referrals;
        private LayoutInflater inflater;
        private Context context;

        InvitedFriendsAdapter(Context context, List<String> referrals){
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.referrals = referrals;
        }

        @Override
        public int getItemCount() {
            return referrals.size();
        }

        @Override
        public InvitedFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(R.layout.item_invite_friends,parent,false);
            return new InvitedFriendViewHolder(root);
        }

        @Override
        public void onBindViewHolder(InvitedFriendViewHolder holder, int position) {
            // Numbers rows from one: position 0 with referral "abc" shows "1.abc".
            holder.friendText.setText(String.valueOf(position + 1).concat("." + referrals.get(position)));
        }

        class InvitedFriendViewHolder extends RecyclerView.ViewHolder{

            TextView friendText;

            InvitedFriendViewHolder(View itemView) {
                super(itemView);

                friendText = (TextView) itemView.findViewById(R.id.InvitedFriendsTxt);
                // The font is set once per holder, not on every bind.
                friendText.setTypeface(DsPlusApp.regularFont);
            }
        }
    }
}
