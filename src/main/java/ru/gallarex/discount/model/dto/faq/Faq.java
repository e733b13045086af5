/*
 * Gson data class for one FAQ entry. Each field is bound to a snake_case JSON key by
 * @SerializedName, and nested faq_images objects become FaqImage instances. Gson can build an
 * entry through the no-argument constructor, while the full constructor fills every field at once
 * for code that builds one by hand.
 */
package ru.gallarex.discount.model.dto.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Faq {

    @SerializedName("id")
    @Expose
    private long id;
    /**
     * Timestamps are kept as double, so a fractional number in the JSON is read without loss; a
     * missing key leaves 0.
     */
    @SerializedName("updated_at")
    @Expose
    private double updatedAt;
    @SerializedName("created_at")
    @Expose
    private double createdAt;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("sort_order")
    @Expose
    private long sortOrder;
    @SerializedName("flag")
    @Expose
    private long flag;
    /**
     * Stays null, not empty, when the JSON has no faq_images key, so callers must check before
     * iterating. The getter and setter hand over this list itself without copying it.
     */
    @SerializedName("faq_images")
    @Expose
    private List<FaqImage> faqImages = null;

    public Faq() {
    }

    public Faq(long id, double updatedAt, double createdAt, String title, String description, long sortOrder, long flag, List<FaqImage> faqImages) {
        super();
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.title = title;
        this.description = description;
        this.sortOrder = sortOrder;
        this.flag = flag;
        this.faqImages = faqImages;
    }

    public double getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public List<FaqImage> getFaqImages() {
        return faqImages;
    }

    public long getFlag() {
        return flag;
    }

    public long getId() {
        return id;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public double getUpdatedAt() {
        return updatedAt;
    }

    public void setCreatedAt(double createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFaqImages(List<FaqImage> faqImages) {
        this.faqImages = faqImages;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(double updatedAt) {
        this.updatedAt = updatedAt;
    }
}
