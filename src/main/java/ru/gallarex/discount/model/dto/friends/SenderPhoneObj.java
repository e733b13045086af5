/*
 * Serializes as a JSON object whose phones key holds the given strings; the list reference is
 * stored as passed.
 */
package ru.gallarex.discount.model.dto.friends;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SenderPhoneObj {

    @SerializedName("phones")
    @Expose
    private List<String> phones;

    public SenderPhoneObj(List<String> phones) {
        this.phones = phones;
    }

}
