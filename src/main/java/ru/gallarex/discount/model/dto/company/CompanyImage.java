/*
 * Describes one company image as Gson reads it: a numeric id, raw created and updated timestamp
 * strings, and two image URLs under image_url and image_url_high. Values are only stored and
 * returned. Nothing checks that either URL is present or that they differ.
 */
package ru.gallarex.discount.model.dto.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompanyImage {

    /**
     * A long id, while Company's own id is an int. A missing key leaves it at 0.
     */
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    @SerializedName("image_url_high")
    @Expose
    private String imageUrlHigh;

    /**
     * Gson uses this constructor. All fields start at null or 0 until JSON values are written.
     */
    public CompanyImage() {
    }

    /**
     * Takes the fields in declaration order, with the standard URL before the one keyed
     * image_url_high.
     */
    public CompanyImage(long id, String updatedAt, String createdAt, String imageUrl, String imageUrlHigh) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.imageUrl = imageUrl;
        this.imageUrlHigh = imageUrlHigh;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlHigh() {
        return imageUrlHigh;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlHigh(String imageUrlHigh) {
        this.imageUrlHigh = imageUrlHigh;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
