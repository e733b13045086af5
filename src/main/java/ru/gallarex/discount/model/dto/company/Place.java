/*
 * Gson fills one place of a company from JSON: its id, title and address, coordinates, a radius, a
 * showroom flag, the owning company's id and name, a kind number, a category id and a distance.
 * Each field except categoryId has a getter and a setter that pass the value through unchanged.
 * Primitive fields take 0, 0.0 or false when their key is missing.
 */
package ru.gallarex.discount.model.dto.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Place {

    /**
     * Long id, so ids above the int range read without overflow.
     */
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("address")
    @Expose
    private String address;

    /**
     * Latitude and longitude are separate doubles; a place missing either key reads as 0.0 there.
     */
    @SerializedName("lat")
    @Expose
    private double lat;

    @SerializedName("lon")
    @Expose
    private double lon;

    @SerializedName("radius")
    @Expose
    private int radius;

    /**
     * The JSON key is showroom while the field is showRoom, so renaming the field does not change
     * the wire name; only the annotation does.
     */
    @SerializedName("showroom")
    @Expose
    private boolean showRoom;

    @SerializedName("company_id")
    @Expose
    private int companyId;

    @SerializedName("company_name")
    @Expose
    private String companyName;

    /**
     * Stored as the raw int from kind_of_places; no mapping to named kinds happens here.
     */
    @SerializedName("kind_of_places")
    @Expose
    private int kindOfPlaces;

    @SerializedName("category_id")
    @Expose
    private int categoryId;

    /**
     * Distance is taken as sent in the JSON; nothing in this class computes or recalculates it.
     */
    @SerializedName("distance")
    @Expose
    private double distance;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean isShowRoom() {
        return showRoom;
    }

    public void setShowRoom(boolean showRoom) {
        this.showRoom = showRoom;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getKindOfPlaces() {
        return kindOfPlaces;
    }

    public void setKindOfPlaces(int kindOfPlaces) {
        this.kindOfPlaces = kindOfPlaces;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

}
