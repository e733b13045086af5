/*
 * Gson wrapper that nests a list of phone strings under the JSON key mobusers. The list is null
 * until it is set or read from JSON.
 */
package ru.gallarex.discount.model.dto.friends;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhoneObj {

    @SerializedName("mobusers")
    @Expose
    private List<String> mobusers = null;

    public PhoneObj() {
    }

    public PhoneObj(List<String> mobusers) {
        super();
        this.mobusers = mobusers;
    }

    public List<String> getMobusers() {
        return mobusers;
    }

    public void setMobusers(List<String> mobusers) {
        this.mobusers = mobusers;
    }

}
