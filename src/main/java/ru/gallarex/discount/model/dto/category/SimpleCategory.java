/*
 * A category id and name pair read from category_id and category_name keys. The no-arg constructor
 * lets Gson create instances; the two-argument one builds them in code.
 */
package ru.gallarex.discount.model.dto.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleCategory {

    @SerializedName("category_id")
    @Expose
    private int categoryId;

    @SerializedName("category_name")
    @Expose
    private String categoryName;

    /**
     * Leaves categoryId at 0 and categoryName null until set.
     */
    public SimpleCategory() {
    }

    public SimpleCategory(int categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

}
