/*
 * Lets the user send coins to one friend. SendCoinsPresenter is created with this fragment as its
 * FriendCallback and asked for the friend at once, and its onFriend result fills the name label.
 * The send button parses the amount field and passes the number to the presenter.
 */
package ru.gallarex.discount.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.gallarex.discount.R;
import ru.gallarex.discount.presenter.SendCoinsPresenter;
import ru.gallarex.discount.model.dto.friends.Friend;
import ru.gallarex.discount.view.FriendCallback;

/**
 * Coin transfer screen for one friend. The presenter is created only in onViewCreated(View, Bundle) and is
 * null before that.
 */
public class TransferFragment extends Fragment implements FriendCallback {

    private SendCoinsPresenter presenter;
    private TextView friendNameView;
    private EditText amountInput;
    private Button sendButton;

    /**
     * Retaining the instance keeps this object across configuration changes, but each new view
     * still gets a new presenter in onViewCreated.
     */
    public TransferFragment() {
        // Required empty public constructor
        setRetainInstance(true);
    }

    private void requestFriendData() {
        if (presenter != null) {
            presenter.initFriend();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transfer, container, false);

        friendNameView = (TextView) view.findViewById(R.id.name_friend_label);
        amountInput = (EditText) view.findViewById(R.id.pluscoin_field);
        sendButton = (Button) view.findViewById(R.id.send_pluscoin_button);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


        // The field is replaced on each call, so clicks go only to the newest presenter.
        presenter = new SendCoinsPresenter(this);

        // Friend data is requested for every new view, including one recreated with saved state.
        requestFriendData();
    }


    @Override
    public void onFriend(Friend nFriend) {
        // A null friend leaves the name label as it was.
        if (nFriend != null) {
            friendNameView.setText(nFriend.getName());
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Set here because onCreateView has already run, so sendButton is no longer null.
        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                double amount;
                try {
                    // Empty or non-numeric input returns without sending. "1.5" parses but "1,5"
                    // does not, and zero or negative values are passed on unchanged.
                    amount = Double.valueOf(amountInput.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                presenter.sendCoins(amount);
            }
        });


    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }
}
