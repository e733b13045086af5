/*
 * Carries one support message as Gson reads it from or writes it to JSON. Each field is bound to
 * its snake_case key by @SerializedName, and @Expose keeps the field in when the Gson instance
 * only handles exposed fields. Timestamps stay as the raw strings the JSON holds. Nothing is
 * parsed or checked on set, so the getters return exactly what was stored. MessageLab keeps
 * instances in a list and finds them by the id field.
 */
package ru.gallarex.discount.model.dto.support;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Message {

    /**
     * Key that MessageLab.getMessage matches against; when the JSON has no id, the primitive stays
     * at 0.
     */
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("sender_name")
    @Expose
    private String senderName;

    @SerializedName("sender_id")
    @Expose
    private String senderId;

    /**
     * Typed as Object so any JSON value fits. Gson fills it with whatever type it picks for that
     * value, such as a String, a number or a map, so callers must check the type before casting.
     */
    @SerializedName("flag")
    @Expose
    private Object flag;

    @SerializedName("text")
    @Expose
    private String text;

    @SerializedName("recipient_id")
    @Expose
    private long recipientId;

    /**
     * Kept as the unparsed JSON string; no date format is applied here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * No-argument constructor, which Gson can use to create the instance before filling its
     * fields.
     */
    public Message() {
    }

    public Message(long id, String senderName, String senderId, Object flag, String text, long recipientId, String createdAt, String updatedAt) {
        this.id = id;
        this.senderName = senderName;
        this.senderId = senderId;
        this.flag = flag;
        this.text = text;
        this.recipientId = recipientId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     *
     * @return
     * The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     *
     * @param createdAt
     * The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     *
     * @return
     * The flag
     */
    public Object getFlag() {
        return flag;
    }

    /**
     *
     * @param flag
     * The flag
     */
    public void setFlag(Object flag) {
        this.flag = flag;
    }

    /**
     *
     * @return
     * The id
     */
    public long getId() {
        return id;
    }

    /**
     *
     * @param id
     * The id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     *
     * @return
     * The recipientId
     */
    public long getRecipientId() {
        return recipientId;
    }

    /**
     *
     * @param recipientId
     * The recipient_id
     */
    public void setRecipientId(long recipientId) {
        this.recipientId = recipientId;
    }

    /**
     *
     * @return
     * The senderId
     */
    public String getSenderId() {
        return senderId;
    }

    /**
     *
     * @param senderId
     * The sender_id
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     *
     * @return
     * The senderName
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     *
     * @param senderName
     * The sender_name
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     *
     * @return
     * The text
     */
    public String getText() {
        return text;
    }

    /**
     *
     * @param text
     * The text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     *
     * @return
     * The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     *
     * @param updatedAt
     * The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
