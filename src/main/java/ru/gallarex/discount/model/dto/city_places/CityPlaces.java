/*
 * Holds one parsed JSON reply that pairs a result string and a numeric city id with a nested City
 * object. Gson fills the three fields by their snake_case keys through the no-argument
 * constructor, and the accessors read or replace them directly.
 */
package ru.gallarex.discount.model.dto.city_places;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CityPlaces {

    @SerializedName("result")
    @Expose
    private String result;

    /**
     * A reply without city_id leaves this long at 0.
     */
    @SerializedName("city_id")
    @Expose
    private long cityId;

    @SerializedName("city")
    @Expose
    private City city;

    public CityPlaces() {
    }

    public CityPlaces(String result, long cityId, City city) {
        this.result = result;
        this.cityId = cityId;
        this.city = city;
    }

    public City getCity() {
        return city;
    }

    public long getCityId() {
        return cityId;
    }

    public String getResult() {
        return result;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
