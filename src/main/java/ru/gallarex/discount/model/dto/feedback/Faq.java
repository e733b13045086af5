/*
 * Gson data class for one user question and the reply to it, with the asking user, category,
 * status and contact phone bound to snake_case JSON keys. Instances come from Gson through the
 * no-argument constructor or from the twelve-argument constructor, whose parameter order follows
 * the field declaration order. Nothing here validates fields or links them to each other; each
 * setter overwrites one value.
 */
package ru.gallarex.discount.model.dto.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares its simple name with ru.gallarex.discount.model.dto.faq.Faq but maps a different JSON
 * shape, so code using both must qualify one of them.
 */
public class Faq {

    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("updated_at")
    @Expose
    private double updatedAt;
    @SerializedName("created_at")
    @Expose
    private double createdAt;
    /**
     * These are primitive longs and cannot be null, so a missing mob_user_id or category_id key
     * reads as 0.
     */
    @SerializedName("mob_user_id")
    @Expose
    private long mobUserId;
    @SerializedName("category_id")
    @Expose
    private long categoryId;
    @SerializedName("question_text")
    @Expose
    private String questionText;
    @SerializedName("response")
    @Expose
    private String response;
    /**
     * The numeric status and the status_text string arrive as separate keys, and nothing here
     * keeps them in step. Changing one with its setter leaves the other unchanged, and a missing
     * status key leaves 0.
     */
    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("flag")
    @Expose
    private long flag;
    @SerializedName("status_text")
    @Expose
    private String statusText;
    @SerializedName("phone")
    @Expose
    private String phone;
    /**
     * Declared as Object, so Gson fills it with whatever generic value the JSON holds: a String, a
     * Double, a List, or a map for an object. Callers must check the runtime type before casting,
     * and the field is null when the key is absent or null.
     */
    @SerializedName("identities")
    @Expose
    private Object identities;

    public Faq() {
    }

    /**
     * Twelve values in declaration order. updatedAt comes before createdAt, and both are doubles,
     * so swapping them still compiles.
     */
    public Faq(long id, double updatedAt, double createdAt, long mobUserId, long categoryId, String questionText, String response, int status, long flag, String statusText, String phone, Object identities) {
        super();
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.mobUserId = mobUserId;
        this.categoryId = categoryId;
        this.questionText = questionText;
        this.response = response;
        this.status = status;
        this.flag = flag;
        this.statusText = statusText;
        this.phone = phone;
        this.identities = identities;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public double getCreatedAt() {
        return createdAt;
    }

    public long getFlag() {
        return flag;
    }

    public long getId() {
        return id;
    }

    public Object getIdentities() {
        return identities;
    }

    public long getMobUserId() {
        return mobUserId;
    }

    public String getPhone() {
        return phone;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getResponse() {
        return response;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public double getUpdatedAt() {
        return updatedAt;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentities(Object identities) {
        this.identities = identities;
    }

    public void setMobUserId(long mobUserId) {
        this.mobUserId = mobUserId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setUpdatedAt(double updatedAt) {
        this.updatedAt = updatedAt;
    }
}
