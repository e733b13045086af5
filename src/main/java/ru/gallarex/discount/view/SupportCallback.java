/*
 * Listener for support results, either a single Message or a MessageObj, with no failure method.
 */
package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.support.Message;
import ru.gallarex.discount.model.dto.support.MessageObj;

public interface SupportCallback {
    void onMessage(Message result);

    void onMessageObj(MessageObj result);
}
