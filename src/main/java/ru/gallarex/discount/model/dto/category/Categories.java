/*
 * Wraps the JSON categories array; the list starts empty, so a response without that key gives an
 * empty list rather than null.
 */
package ru.gallarex.discount.model.dto.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Categories {

    @SerializedName("categories")
    @Expose
    private List<Category> categories = new ArrayList<>();

    public List<Category> getCategories() {
        return categories;
    }

}
