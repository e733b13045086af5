/*
 * Gson model of a company rating with reviewer details. RatingResponse wraps one rating, and
 * RatingsListResponse wraps a list plus a meta map whose values are also Rating objects.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class Rating {

    @Expose
    @SerializedName("company_id")
    public int companyId;

    public float value;
    public String review;

    @Expose
    @SerializedName("user_name")
    public String userName;

    @Expose
    @SerializedName("user_avatar")
    public String userAvatar;

    public static class RatingResponse {
        public Rating rating;
    }

    public static class RatingsListResponse {
        public List<Rating> ratings;
        public Map<String, Rating> meta;
    }
}
