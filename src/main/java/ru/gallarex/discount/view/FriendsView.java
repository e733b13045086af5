/*
 * View contract for friends: an empty state, the list, one friend and the hosting Fragment, on top
 * of BaseView's loading toggles and Context.
 */
package ru.gallarex.discount.view;

import android.support.v4.app.Fragment;

import java.util.List;

import ru.gallarex.discount.model.dto.friends.Friend;

public interface FriendsView extends BaseView {

    void showEmptyState();

    void showFriends(List<Friend> friends);

    void showFriend(Friend friend);

    Fragment getFragment();
}
