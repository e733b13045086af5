/*
 * Describes one bonus operation of a mobile user as Gson maps it from JSON: amounts, percent,
 * timestamps, status and source ids, type, company name and image. Every JSON field carries
 * @Expose and a snake_case @SerializedName key, while viewType is local state with neither. Java
 * serialization works field by field here because every field is a primitive, a boxed number or a
 * String.
 */
package ru.gallarex.discount.model.dto.bonuses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBonus implements Serializable {

    /**
     * Gson can use this no-arg constructor, so field initializers such as viewType = 0 also apply
     * to deserialized objects.
     */
    public UserBonus() {
    }

    /**
     * Sets every JSON-mapped field in declaration order; viewType is not a parameter and keeps its
     * default of 0.
     */
    public UserBonus(long id, double updatedAt, double createdAt, long mobUserId, double value, String operation, Integer statusId, Integer sourceId, Integer flag, double summ, long typeId, boolean incoming, float percent, String source, String type, String companyName, String imageUrl) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.mobUserId = mobUserId;
        this.value = value;
        this.operation = operation;
        this.statusId = statusId;
        this.sourceId = sourceId;
        this.flag = flag;
        this.summ = summ;
        this.typeId = typeId;
        this.incoming = incoming;
        this.percent = percent;
        this.source = source;
        this.type = type;
        this.companyName = companyName;
        this.imageUrl = imageUrl;
    }

    @Expose
    @SerializedName("id")
    private long id;
    /**
     * Timestamps are held as doubles, so a numeric JSON value with a fractional part keeps that
     * fraction instead of being truncated.
     */
    @Expose
    @SerializedName("updated_at")
    private double updatedAt;
    @Expose
    @SerializedName("created_at")
    private double createdAt;
    @Expose
    @SerializedName("mob_user_id")
    private long mobUserId;
    @Expose
    @SerializedName("value")
    private double value;
    @Expose
    @SerializedName("operation")
    private String operation;
    /**
     * statusId, sourceId and flag are boxed, so they stay null when their key is missing or JSON
     * null, whereas primitive fields fall back to 0 or false.
     */
    @Expose
    @SerializedName("status_id")
    private Integer statusId;
    @Expose
    @SerializedName("source_id")
    private Integer sourceId;
    @Expose
    @SerializedName("flag")
    private Integer flag;
    @Expose
    @SerializedName("summ")
    private double summ;
    @Expose
    @SerializedName("type_id")
    private long typeId;
    @Expose
    @SerializedName("incoming")
    private boolean incoming;
    /**
     * This is a float, unlike the double amounts value and summ, so it carries less precision.
     */
    @Expose
    @SerializedName("percent")
    private float percent;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("company_name")
    private String companyName;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;

    public String getCompanyName() {
        return companyName;
    }

    public double getCreatedAt() {
        return createdAt;
    }

    public Integer getFlag() {
        return flag;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getMobUserId() {
        return mobUserId;
    }

    public String getOperation() {
        return operation;
    }

    public float getPercent() {
        return percent;
    }

    public String getSource() {
        return source;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    /**
     * Returns the boxed statusId typed as Object, so callers must cast to Integer or use equals to
     * compare it, and may receive null.
     */
    public Object getStatusId() {
        return statusId;
    }

    public double getSumm() {
        return summ;
    }

    public String getType() {
        return type;
    }

    public long getTypeId() {
        return typeId;
    }

    public double getUpdatedAt() {
        return updatedAt;
    }

    public double getValue() {
        return value;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setMobUserId(long mobUserId) {
        this.mobUserId = mobUserId;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setSumm(double summ) {
        this.summ = summ;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public void setUpdatedAt(double updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Is neither exposed nor renamed, so with exposed-only Gson it never comes from the JSON; it
     * stays 0 until setViewType changes it.
     */
    private int viewType = 0;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
