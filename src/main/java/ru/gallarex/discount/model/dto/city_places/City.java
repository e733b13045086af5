/*
 * Reads only the name key from a city JSON object; Gson ignores any other keys by default.
 */
package ru.gallarex.discount.model.dto.city_places;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
        return name;
    }

}
