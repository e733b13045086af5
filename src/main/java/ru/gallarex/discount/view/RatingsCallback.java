package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.Rating;

/**
 * Delivers a parsed ratings list, or the Throwable on failure.
 */
public interface RatingsCallback {
    void onRatings(Rating.RatingsListResponse result);

    void onError(Throwable e);
}
