/*
 * Shows friends' names in a RecyclerView and reports a tap on a row with the Friend bound to it.
 * The injectable constructor uses the Context only to get a LayoutInflater. setFriends replaces
 * the list and refreshes every row. The listener is read at tap time, so it can be set before or
 * after the data.
 */
package ru.gallarex.discount.view.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

import ru.gallarex.discount.R;
import ru.gallarex.discount.model.dto.friends.Friend;

public class FriendAdapter extends RecyclerView.Adapter{

    @Inject
    public FriendAdapter(Context context){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final LayoutInflater inflater;

    private List<Friend> friends;
    private OnFriendClickListener listener;

    @Override
    public int getItemCount() {
        // A friends list that was never set throws a NullPointerException here. The exception is
        // caught and its stack trace printed, and the method returns 0, so the list shows empty.
        int result = 0;
        try {
            result = friends.size();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getItemId(int position){
        // Ids are positions, so an id belongs to a slot in the list and not to a particular
        // friend.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return createFriendViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindViewHolder((FriendViewHolder) holder, position);
    }

    public FriendViewHolder createFriendViewHolder
            (ViewGroup parent, int viewType)
    {
        return new FriendViewHolder(inflater, parent);
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
        // Every row is redrawn after the list is replaced.
        notifyDataSetChanged();
    }

    public void bindViewHolder(FriendViewHolder holder, int position){
        final Friend friend = friends.get(position);

        holder.bind(friend);
        // The click listener is replaced on every bind and captures this friend, so a recycled row
        // reports the friend it currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onFriendClick(friend);
        });
    }

    public void setOnFriendClickListener(OnFriendClickListener listener) {
        this.listener = listener;
    }

    static class FriendViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private Friend friend;

        public FriendViewHolder(LayoutInflater inflater, ViewGroup container){
            // The parent is passed only for layout parameters and the view is not attached,
            // because RecyclerView adds the row itself.
            super(inflater.inflate(R.layout.list_item_friend, container, false));
            this.nameView = (TextView) itemView.findViewById(R.id.friend_name_text_view);
        }

        public void bind(Friend friend){
            this.friend = friend;
            this.nameView.setText(this.friend.getName());
        }
    }

    public interface OnFriendClickListener {
        public void onFriendClick(Friend friend);
    }
}
