/*
 * Unwraps a single Offer from the offer key of a response; getOffer returns null when the key is
 * absent.
 */
package ru.gallarex.discount.model.dto.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OfferObject {

    @SerializedName("offer")
    @Expose
    private Offer offer;

    public Offer getOffer() {
        return offer;
    }

}
