/*
 * Gson model of a company's bonus entry; BonusResponse holds the list found under the
 * "companyBonuses" key.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyBonus {

    @Expose
    @SerializedName("company_id")
    public int company_id;

    @Expose
    @SerializedName("company_name")
    public String company_name;

    @Expose
    @SerializedName("bonus")
    public String bonus;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;


    @Expose
    @SerializedName("category")
    public String category;

    public int id;

    public static class BonusResponse {

        @Expose
        @SerializedName("companyBonuses")
        public List<CompanyBonus> companyBonuses;
    }
}
