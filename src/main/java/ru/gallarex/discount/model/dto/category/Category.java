/*
 * Gson fills one category from JSON: id, name, company count, two image URLs and a key. The
 * selected flag is UI state kept on the same object for list selection. Every field except key has
 * a setter.
 */
package ru.gallarex.discount.model.dto.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Primitive long, so a missing companies_count reads as 0.
     */
    @SerializedName("companies_count")
    @Expose
    private long companiesCount;

    /**
     * Title and circle image URLs are stored exactly as received; nothing here joins them to a
     * base URL.
     */
    @SerializedName("title_image_url")
    @Expose
    private String titleImageUrl;

    @SerializedName("circle_image_url")
    @Expose
    private String circleImageUrl;

    @SerializedName("key")
    @Expose
    private String key;

    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCompaniesCount() {
        return companiesCount;
    }

    public void setCompaniesCount(long companiesCount) {
        this.companiesCount = companiesCount;
    }

    public String getTitleImageUrl() {
        return titleImageUrl;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public String getCircleImageUrl() {
        return circleImageUrl;
    }

    public void setCircleImageUrl(String circleImageUrl) {
        this.circleImageUrl = circleImageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }

}
