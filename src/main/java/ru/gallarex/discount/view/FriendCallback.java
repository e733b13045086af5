/*
 * Adds a single-Friend result to BaseView's loading toggles and Context.
 */
package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.friends.Friend;

public interface FriendCallback extends BaseView {
    void onFriend(Friend friend);
}
