/*
 * Gson data class for one image attached to a FAQ entry, read from the faq_images array of Faq.
 * Its fields map snake_case JSON keys and it has only plain getters and setters.
 */
package ru.gallarex.discount.model.dto.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FaqImage {

    @SerializedName("id")
    @Expose
    private long id;
    /**
     * Both timestamps are doubles and are left at 0 when their key is missing.
     */
    @SerializedName("updated_at")
    @Expose
    private double updatedAt;
    @SerializedName("created_at")
    @Expose
    private double createdAt;
    /**
     * Each image has two URLs, from image_url and image_url_high. Either is null when its key is
     * absent from the JSON, and nothing here picks between them.
     */
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("image_url_high")
    @Expose
    private String imageUrlHigh;

    public FaqImage() {
    }

    public FaqImage(long id, double updatedAt, double createdAt, String imageUrl, String imageUrlHigh) {
        super();
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.imageUrl = imageUrl;
        this.imageUrlHigh = imageUrlHigh;
    }

    public double getCreatedAt() {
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

    public double getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(double createdAt) {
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

    public void setUpdatedAt(double updatedAt) {
        this.updatedAt = updatedAt;
    }
}
