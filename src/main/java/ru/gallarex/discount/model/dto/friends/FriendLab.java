/*
 * Builds the user's friend list from the device address book and can narrow it to a given set of
 * numbers. The constructor fills the list through getAll, which reads contacts only with
 * permission and stores each contact that has a number as a Friend with a digits-only phone.
 * friendlyContacts then replaces that list with the matched friends, and getFriends, getFriend and
 * getPhones read whichever list is current.
 */
package ru.gallarex.discount.model.dto.friends;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.gallarex.discount.utils.PermissionUtils;

public class FriendLab {
    private static final String TAG = FriendLab.class.getSimpleName();

    private static FriendLab sFriendLab;

    private List<Friend> mFriends;

    private FriendLab(Fragment f) {
        //получаем полный список друзей
        mFriends = getAll(f);
    }

    /**
     * Each call builds a new lab and so rereads the address book, replacing the one held in
     * sFriendLab; an earlier friendlyContacts filter is not carried over.
     */
    public static FriendLab getInstance(Fragment fragment) {
        sFriendLab = new FriendLab(fragment);
        return sFriendLab;
    }

    //обновляем состав друзей
    public List<Friend> friendlyContacts(List<String> phones) {
        List<Friend> friends = new ArrayList<>();
        // Consumes the caller's list by removing its head on every pass, so the list is empty on
        // return. The result follows the order and duplicates of phones: with friends A, B, C and
        // phones [C, X, A], the result is [C, A] and X is dropped.
        while (phones.size() > 0) {
            boolean found = false;
            for (int i = 0; i < mFriends.size(); i++) {
                if (mFriends.get(i).getPhone().equals(phones.get(0))) {
                    friends.add(mFriends.get(i));
                    phones.remove(0);
                    found = true;
                    break;
                }
            }
            // a phone that matches no contact is skipped
            if (!found) {
                phones.remove(0);
            }
        }
        mFriends = friends;
        return mFriends;
    }

    //получим телефонную книгу пользователя
    public ArrayList<Friend> getAll(Fragment fragment) {
        if (PermissionUtils.hasContactsPermission(fragment)){
            ArrayList<Friend> friends = new ArrayList<>();
            Friend friend;
            ContentResolver cr = fragment.getActivity().getContentResolver();
            //нулевые значения для selection, selectionArgs, sortOrder это все контакты, не повторяющиеся
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            try {
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    String id = null;
                    friend = new Friend();
                    //id
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    //имя владельца
                    friend.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                    //телефонный номер
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))
                            > 0) {
                        Cursor pCur = fragment.getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        try {
                        while (pCur.moveToNext()) {
                            String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // A leading 8 becomes 7 before punctuation is stripped, so "8 (900)
                            // 000-00-00" ends as "79000000000". A number written "+8..." keeps its
                            // 8, because this check runs before the plus sign is removed.
                            if (phoneNo.startsWith("8")) {
                                phoneNo = "7" + phoneNo.substring(1);
                            }
                            phoneNo = phoneNo.replace(" ", "")
                                    .replace("(", "")
                                    .replace(")", "")
                                    .replace("-", "")
                                    .replace("+", "");
                            // Called once per number, so a contact with several numbers keeps only
                            // the last one read.
                            friend.setPhone(phoneNo);
                        }
                        } finally {
                            pCur.close();
                        }
                        // Only contacts whose HAS_PHONE_NUMBER is above 0 reach this point; the
                        // others are read for their name and then dropped.
                        friends.add(friend);
                    }
                }
            }
            } finally {
                cursor.close();
            }

            return friends;
        } else {
            // Without permission, PermissionUtils.requestContactsPermission is called and an empty
            // list is returned. The lab then holds no friends until a later getInstance reads the
            // contacts again.
            PermissionUtils.requestContactsPermission(fragment);
            return new ArrayList<>();
        }
    }

    /**
     * Linear search by UUID through the current list; returns null when no friend matches.
     */
    public Friend getFriend(UUID id) {
        for (Friend friend : mFriends) {
            if (friend.getId().equals(id)) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Hands out the lab's own list, not a copy, so changes made by the caller change the lab.
     */
    public List<Friend> getFriends() {
        return mFriends;
    }

    /**
     * Builds a fresh list in friend order, so it can be passed to friendlyContacts without
     * emptying the lab's data.
     */
    public List<String> getPhones() {
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < mFriends.size(); i++) {
            phones.add(mFriends.get(i).getPhone());
        }
        return phones;
    }
}
