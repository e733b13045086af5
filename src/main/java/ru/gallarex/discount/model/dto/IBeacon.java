/*
 * Gson maps a beacon JSON object onto these fields by the snake_case keys in @SerializedName, and
 * the getters and setters read and write each field unchanged. @Expose only matters when the Gson
 * instance is built to require it, in which case unannotated fields are skipped.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IBeacon {

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("uuid")
    @Expose
    private String uuid;

    /**
     * Major and minor are primitive ints, so a key missing from the JSON leaves them at 0 rather
     * than null.
     */
    @SerializedName("major")
    @Expose
    private int major;

    @SerializedName("minor")
    @Expose
    private int minor;

    /**
     * Both timestamps are kept as the raw strings from the JSON; no date parsing happens here.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    /**
     * Unlike the other numbers this is a boxed Integer, so an absent or null company_id stays
     * null, and unboxing getCompanyId() into an int would then throw a NullPointerException.
     */
    @SerializedName("company_id")
    @Expose
    private Integer companyId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

}
