package ru.gallarex.discount.view;

import retrofit.HttpException;

import ru.gallarex.discount.model.dto.Rating;

/**
 * Delivers a parsed ratings list, or the HttpException on failure.
 */
public interface RatingsCallback {
    void onRatings(Rating.RatingsListResponse result);

    void onError(HttpException e);
}
