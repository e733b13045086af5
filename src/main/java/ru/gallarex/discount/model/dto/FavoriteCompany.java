/*
 * Gson model for marking a company as a favourite; the request and the response both wrap it under
 * the "favorite_company" key.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

public class FavoriteCompany {

    @SerializedName("company_id")
    public int companyId;

    @SerializedName("send_pushes")
    public boolean sendPushes = true;

    /**
     * The implicit no-arg constructor lets Gson run the initializers, so sendPushes stays true and
     * test stays 1 when their keys are absent.
     */
    public boolean value;
    public int test = 1;

    public static class FavoriteCompanyRequest {

        @SerializedName("favorite_company")
        public FavoriteCompany favoriteCompany;
    }

    public static class FavoriteCompanyResponse {

        @SerializedName("favorite_company")
        public FavoriteCompany favoriteCompany;
    }
}
