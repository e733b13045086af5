/*
 * Wraps the user bonuses found under the JSON key "bonuses" and provides a lazily created shared
 * instance through getInstance. The static instance is not part of the Serializable state.
 */
package ru.gallarex.discount.model.dto.bonuses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BonusObj  implements Serializable {

    private static BonusObj instance;

    public BonusObj() {
    }

    public static BonusObj getInstance() {
        if (instance == null) instance = new BonusObj();
        return instance;
    }

    public BonusObj(List<UserBonus> userBonuses) {
        this.userBonuses = userBonuses;
    }

    @Expose
    @SerializedName("bonuses")
    private List<UserBonus> userBonuses = null;

    public List<UserBonus> getUserBonuses() {
        return userBonuses;
    }

    public void setUserBonuses(List<UserBonus> userBonuses) {
        this.userBonuses = userBonuses;
    }

    /**
     * Requires userBonuses to be non-null beforehand, set by the list constructor, by
     * setUserBonuses or by deserialization. The bonuses are appended into the stored list itself.
     */
    public void addBonuses(List<UserBonus> userBonuses) {
        this.userBonuses.addAll(userBonuses);
    }


}
