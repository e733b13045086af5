/*
 * Shows the user's friends in a list and lets the user send an amount to a chosen friend.
 * Injection in onCreate supplies the presenter and adapter, and onCreateView builds the list and
 * retitles the shared toolbar. onViewCreated registers this fragment as the presenter's view and
 * starts loading unless state is being restored. The presenter reports back through showLoading,
 * showFriends and hideLoading. A tapped row goes to presenter.showFriend, and this view's
 * showFriend opens the transfer dialog that passes a JSON request to sendCoins.
 */
package ru.gallarex.discount.view.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.friends.Friend;
import ru.gallarex.discount.presenter.FriendsPresenter;
import ru.gallarex.discount.utils.DiyDialog;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.FriendsView;
import ru.gallarex.discount.view.adapters.FriendAdapter;
import ru.gallarex.discount.views.ToolbarController;

public class FriendListFragment extends Fragment implements FriendsView {

    private static final String TAG = FriendListFragment.class.getSimpleName();

    @Inject
    FriendsPresenter friendPresenter;

    @Inject
    FriendAdapter friendsAdapter;

    private RecyclerView friendRecyclerView;
    private TextView friendsLabel;
    private ConstraintLayout layoutWindow;
    private ProgressBar progressBar;
    /**
     * Row taps reach the presenter only when both the presenter and the friend are non-null, so a
     * null friend is dropped silently.
     */
    private FriendAdapter.OnFriendClickListener friendClickListener = friend -> {
        if (friendPresenter != null) {
            if (friend != null) {
                friendPresenter.showFriend(friend);
            }
        }
    };

    public FriendListFragment() {
        // A retained instance skips onCreate and onDestroy on configuration changes. The injected
        // presenter and adapter therefore carry over while onCreateView rebuilds the views.
        setRetainInstance(true);
    }

    /**
     * The click listener is set before the adapter is attached. Each new view gets the same
     * injected adapter along with its existing data.
     */
    private void setupAdapter() {
        friendsAdapter.setOnFriendClickListener(friendClickListener);
        friendRecyclerView.setAdapter(friendsAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        layoutWindow = (ConstraintLayout) view.findViewById(R.id.layout_window);
        layoutWindow.setBackgroundResource(ThemeResources.getThemeGradient(getActivity()));
        friendRecyclerView = (RecyclerView) view.findViewById(R.id.friend_recycler_view);
        friendRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        friendsLabel = (TextView) view.findViewById(R.id.friends_label);
        progressBar = (ProgressBar) view.findViewById(R.id.loading_progress_bar);
        // The toolbar, drawer container and view pager belong to the host activity, not this
        // layout, so these steps change shared screen state every time the view is built.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.ToolbarBar);
        ToolbarController toolbarController = new ToolbarController((android.support.v7.app.AppCompatActivity) getActivity(), toolbar);
        // Every colon is stripped from the string, so a value like "Friends:" becomes the title
        // "Friends".
        String titleString = getActivity().getString(R.string.friends).replace(":", "");
        toolbarController.setTitle(titleString);
        toolbarController.setRightButtonImage(R.drawable.bg_transparent);
        toolbarController.getRightButton().setOnClickListener(null);
        toolbarController.hideCategorySortTab();
        getActivity().findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        setupAdapter();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = false;
        // Any other request code leaves allGranted false, so only code 969 can start the presenter
        // here.
        switch (requestCode) {
            case 969:
                // every requested permission has to be granted
                allGranted = grantResults.length > 0;
                // One denied result makes allGranted false for good. An empty grantResults array
                // is a cancelled request (another one was in flight), so nothing starts.
                for (int grantResult : grantResults) {
                    // Example: results [granted, denied, granted] give true, then false, then
                    // false.
                    if (allGranted && (grantResult == PackageManager.PERMISSION_GRANTED)) {
                        allGranted = true;
                    } else {
                        allGranted = false;
                    }
                }
                break;
        }
        if (allGranted) {
            Log2.verbose(TAG, "permissions allowed");
            friendPresenter.start();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            Log2.verbose(TAG, "permissions denied");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen here, before onViewCreated, because the presenter is used there
        // without a null check.
        DsPlusApp.getComponent().inject(this);
    }

    /**
     * The number keyboard with the decimal flag allows input like 12.5. An empty field only sets
     * an error and keeps the dialog open. Otherwise the dialog closes and the raw text is sent as
     * summ, with the friend's phone as recipient_id.
     */
    public void showTransferDialog(LayoutInflater inflater, Friend friend) {
        DiyDialog dialog = DiyDialog.create(getActivity(), inflater);
        dialog.addText(getActivity().getString(R.string.transfer_to_friend_name) + " " + friend.getName());
        EditText input = dialog.addEditText(getActivity().getString(R.string.input_summ), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        dialog.addButton(getActivity().getString(R.string.send)).setOnClickListener(v -> {
            if (input.getText().toString().isEmpty()) {
                input.setError(getActivity().getString(R.string.enter_summ));
            } else {
                dialog.dismiss();
                JsonObject object = new JsonObject();
                object.addProperty("recipient_id", friend.getPhone());
                object.addProperty("summ", input.getText().toString());
                friendPresenter.sendCoins(object);
            }
        });
        dialog.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        friendPresenter.setView(this);
        // A null bundle means a fresh start; after a restore the presenter is not restarted here.
        if (savedInstanceState == null) {
            friendPresenter.start();
        }
    }

    @Override
    public void showFriends(List<Friend> friends) {
        // A null list is ignored, so the adapter keeps whatever it showed before.
        if (friends != null) {
            friendsAdapter.setFriends(friends);
        }
    }

    @Override
    public void showFriend(Friend friend) {
        // The dialog is built with the adapter's own inflater field.
        showTransferDialog(friendsAdapter.inflater, friend);
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // INVISIBLE keeps the bar's layout space, so the list does not shift when loading ends.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenter teardown runs only when the fragment is really destroyed, which a retained
        // instance skips on rotation.
        friendPresenter.onStop();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sync is cancelled on every stop, including when the app goes to the background.
        friendPresenter.cancelSync();
    }
}
