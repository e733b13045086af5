/*
 * Shows a support chat whose messages live in the MessageLab singleton, drawn by an inner
 * RecyclerView adapter that picks a user or support layout per message. SupportPresenter is
 * injected in onCreateView, loads and sends messages, and reports back through onMessage and
 * onMessageObj, which update MessageLab before redrawing. Between onStart and onStop a broadcast
 * receiver triggers reloads and a preference flag marks the screen as showing. Positions read the
 * list from its end in a reversed layout, so the last list element sits at the bottom.
 */
package ru.gallarex.discount.view.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

import javax.inject.Inject;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.R;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.presenter.SupportPresenter;
import ru.gallarex.discount.model.dto.support.Message;
import ru.gallarex.discount.model.dto.support.MessageLab;
import ru.gallarex.discount.model.dto.support.MessageObj;
import ru.gallarex.discount.utils.BadgeManager;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.utils.ThemeResources;
import ru.gallarex.discount.view.SupportCallback;
import ru.gallarex.discount.views.ToolbarController;

public class SupportFragment extends Fragment implements SupportCallback {

    // CardView
    private CardView cardView;
    private ConstraintLayout rootLayout;
    // RecyclerView
    private RecyclerView messageList;
    /**
     * Stays null until the first refreshMessages call, and onMessageObj replaces it with a new
     * instance bound to the current MessageLab list.
     */
    private MessageAdapter adapter;
    // EditText
    private EditText messageInput;
    // ImageButton
    private ImageButton sendButton;
    // ProgressBar
    private ProgressBar progressBar;

    // SupportPresenter
    @Inject
    SupportPresenter presenter;

    /**
     * Every broadcast reaching this receiver triggers a full reload, and the intent's extras are
     * never read. It is registered in onStart and unregistered in onStop, so it fires only between those
     * calls.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            presenter.loadSupportMessages();

        }
    };

    /**
     * The first call creates the adapter from MessageLab's list. Later calls keep the existing
     * adapter and call notifyDataSetChanged on it, so the list must already hold any change before this runs.
     */
    private void refreshMessages() {

        List<Message> messages = MessageLab.getInstance().getMessages();

        if (adapter == null) {

            adapter = new MessageAdapter(messages);
            messageList.setAdapter(adapter);

        } else {
            adapter.notifyDataSetChanged();
        }

        // The map badge key is cleared on every refresh, including refreshes caused by a single
        // new message.
        BadgeManager.clearBadge(getActivity(), BadgeManager.BottomBadgeKey.MAP_BADGE_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_support, container, false);
        // Injection must come before setView, since presenter is null until this call, and it runs
        // again on each view creation.
        DsPlusApp.getComponent().inject(this);
        presenter.setView(this);

        rootLayout = view.findViewById(R.id.layout_window);
        rootLayout.setBackgroundResource(ThemeResources.getThemeGradient(getActivity()));

        cardView = view.findViewById(R.id.card_view);
        cardView.setBackgroundResource(ThemeResources.getThemeGradient(getActivity()));

        progressBar = view.findViewById(R.id.progress_bar);

        messageList = view.findViewById(R.id.message_recycler_view);
        // The third argument reverses the layout so position 0 is drawn at the bottom. With the
        // reversed index in bindMessage, 5 messages show index 0 at the top and index 4 at the
        // bottom.
        messageList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true));

        refreshMessages();

        Toolbar toolbar = getActivity().findViewById(R.id.ToolbarBar);
        // The cast throws ClassCastException unless the host is an AppCompatActivity, and the
        // toolbar and views below are found in the activity's layout, not this fragment's.
        ToolbarController toolbarManager = new ToolbarController((AppCompatActivity) getActivity(), toolbar);
        toolbarManager.setTitle(getString(R.string.support));
        toolbarManager.setRightButtonImage(R.drawable.bg_transparent);
        toolbarManager.hideCategorySortTab();

        // Shows the drawer container and hides the main pager, the reverse of what
        // UserCategoryFragment does when its view is created.
        getActivity().findViewById(R.id.drawer_container).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.MainActivityViewPager).setVisibility(View.GONE);

        presenter.loadSupportMessages();
        // The adapter exists by now, so this call takes the notifyDataSetChanged branch and
        // redraws from MessageLab's current contents.
        refreshMessages();

        messageInput = view.findViewById(R.id.message_text);

        sendButton = view.findViewById(R.id.message_send);
        sendButton.setOnClickListener(v -> {
            // Only a completely empty field is skipped, so text made only of spaces is still sent.
            if (!messageInput.getText().toString().isEmpty()) {

                JsonObject json = new JsonObject();
                json.addProperty("text", messageInput.getText().toString());

                presenter.sendSupportMessage(json);
                messageInput.setText("");
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // REST METHOD
    @Override
    public void onMessage(Message someMessage) {

        Log2.error("LOG", someMessage.getText());
        // The message is stored in MessageLab first, because the existing adapter only redraws
        // from the list it already holds.
        MessageLab.getInstance().addMessage(someMessage);
        refreshMessages();

    }

    @Override
    public void onMessageObj(MessageObj someMessageObj) {

        // The whole list is replaced and a new adapter is bound to it. The refreshMessages call
        // after it then only notifies this new adapter and clears the badge.
        MessageLab.getInstance().setMessages(someMessageObj.getMessages());
        adapter = new MessageAdapter(MessageLab.getInstance().getMessages());
        messageList.setAdapter(adapter);
        refreshMessages();
        // The progress bar is hidden only here, after a full list arrives, not after a single
        // message.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The flag is true only between onStart and onStop, matching the receiver registration.
        PrefsHelper.putBoolean2(getActivity(), "ru.gallarex.discount.SUPPORT_FRAGMENT_IS_SHOW", false);
        // This must stay paired with the registration in onStart. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // presenter is injected in onCreateView, so it is still null if the fragment is destroyed
        // before any view was created.
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        PrefsHelper.putBoolean2(getActivity(), "ru.gallarex.discount.SUPPORT_FRAGMENT_IS_SHOW", true);

        IntentFilter intentFilter = new IntentFilter("ru.gallarex.discount.UPDATE_LIST_MESSAGE");
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMessages();
    }

    /**
     * Holds one message row. recipientNameView is looked up only for support rows and stays null
     * for the user's own rows, so bind checks isOwnMessage before using it.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView recipientNameView;
        private TextView textView;
        private TextView dateView;
        private Message message;
        private boolean isOwnMessage;

        public MessageViewHolder(View itemView, boolean isOwnMessage) {

            super(itemView);

            this.isOwnMessage = isOwnMessage;

            if (!this.isOwnMessage)
                recipientNameView = itemView.findViewById(R.id.list_item_message_name_recipient);

            textView = itemView.findViewById(R.id.list_item_message_text_text_view);
            dateView = itemView.findViewById(R.id.list_item_message_date_text_view);
        }

        /**
         * A createdAt value that does not parse throws ParseException after the name and text are
         * already set, leaving the date view unchanged.
         */
        public void bind(Message message) throws ParseException {

            this.message = message;

            if (!isOwnMessage) {

                recipientNameView.setText(this.message.getSenderName());
            }
            textView.setText(this.message.getText());


            // Парсинг даты
            SimpleDateFormat rfcFormat =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            SimpleDateFormat simpleFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
            // The pattern's 'Z' is a literal, so this zone makes the stored time read as UTC,
            // while simpleFormat keeps the default zone and shows local time. For example, 12:30
            // UTC appears as 15:30 in a UTC+3 zone.
            rfcFormat.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
            Date someDate = rfcFormat.parse(this.message.getCreatedAt());
            Log2.error("SupportFragment", "formatted string: " + someDate.toString());

            dateView.setText(simpleFormat.format(someDate));

        }
    }

    private class MessageAdapter extends RecyclerView.Adapter {

        private List<Message> messages;

        public MessageAdapter(List<Message> messages) {
            this.messages = messages;
        }

        @Override
        public int getItemCount() {
            return (messages != null ? messages.size() : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Returns null for any viewType other than 1 or 2. getItemViewType only ever returns those two
            // values.
            return createMessageViewHolder(parent, viewType);
        }

        /**
         * The type chooses both layout and holder mode: 1 inflates the user layout with
         * isOwnMessage true, and 2 inflates the support layout with isOwnMessage false.
         */
        public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
            MessageViewHolder messageViewHolder = null;

            View viewUser;
            View viewSupport;

            LayoutInflater layoutInflater = LayoutInflater.from(SupportFragment.this.getActivity());

            switch (viewType) {
                case 1:
                    viewUser = layoutInflater.inflate(R.layout.list_item_message_user, parent, false);
                    messageViewHolder = new MessageViewHolder(viewUser, true);
                    break;
                case 2:
                    viewSupport = layoutInflater.inflate(R.layout.list_item_message_support, parent, false);
                    messageViewHolder = new MessageViewHolder(viewSupport, false);
                    break;
            }
            return messageViewHolder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessage((MessageViewHolder) holder, position);
        }

        public void bindMessage(MessageViewHolder holder, int position) {

            // Positions map from the end of the list. With 5 messages, position 0 reads index 4
            // and position 4 reads index 0. getItemViewType must use the same mapping.
            Message message = messages.get(getItemCount() - position - 1);

            try {
                holder.bind(message);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // 1 - сообщение пользователя, 2 - сообщение поддержки
        @Override
        public int getItemViewType(int position) {

            // Uses the same reversed index as bindMessage, so with 5 messages position 0 checks
            // index 4. The stored USER_ID string is compared to the sender id as text, and any
            // mismatch gives the support layout.
            if (PrefsHelper.getString2(SupportFragment.this.getActivity(), "USER_ID").equals(String.valueOf(messages.get(getItemCount() - position - 1).getSenderId()))) {
                return 1;
            } else {
                return 2;
            }
        }
    }
}
