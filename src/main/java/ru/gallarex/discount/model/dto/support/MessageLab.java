/*
 * Holds one shared in-memory list of support messages behind a lazily created singleton. A
 * last-result id is kept apart from the list, in the app's default SharedPreferences, so it
 * outlives the process.
 */
package ru.gallarex.discount.model.dto.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MessageLab {

    private static final String MESSAGES_LAST_RESULT_ID = "lastResultId";
    private static MessageLab sInstance;

    private List<Message> mMessages;

    private MessageLab() {
        mMessages = new ArrayList<>();
    }

    public static MessageLab getInstance() {
        if (sInstance == null) {
            sInstance = new MessageLab();
        }
        return sInstance;
    }

    public static String getLastResultId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null until setLastResultId has stored a value.
        return prefs.getString(MESSAGES_LAST_RESULT_ID, null);
    }

    public static void setLastResultId(Context context, String lastResultId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes asynchronously, so the call returns before the value reaches disk.
        prefs.edit().putString(MESSAGES_LAST_RESULT_ID, lastResultId).apply();
    }


    public void addMessage(Message m){
        mMessages.add(m);

    }

    public List<Message> getMessages(){
        // Hands out the live list, so changes a caller makes show up in the lab.
        return mMessages;
    }

    public Message getMessage(long id){
        for (Message m: mMessages){
            // Linear scan where the first message with that id wins; null means no match.
            if (m.getId() == id) return  m;
        }

        return null;
    }

    public void setMessages(List<Message> messages) {
        mMessages = messages;
    }
}
