/*
 * View contract for city places: it receives the parsed places, a total and page size for scroll
 * paging, and loading toggles.
 */
package ru.gallarex.discount.view;

import ru.gallarex.discount.model.dto.city_places.CityPlaces;

public interface CityPlacesView {
    void onCityPlaces(CityPlaces cityPlaces);

    void onScroll(int total, int pageSize);

    void showLoading();

    void hideLoading();
}
