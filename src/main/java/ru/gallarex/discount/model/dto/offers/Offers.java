/*
 * Wraps the JSON offers array; the list starts empty, so a response missing the key yields an
 * empty list.
 */
package ru.gallarex.discount.model.dto.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Offers {

    @SerializedName("offers")
    @Expose
    private List<Offer> offers = new ArrayList<>();

    public List<Offer> getOffers() {
        return offers;
    }

}
