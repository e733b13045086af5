/*
 * Gson model of a coupon push payload in which every field, amounts included, is a String, so any
 * numeric use of summ or discount_val needs parsing first.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

public class PushCoupon {

    @SerializedName("client_id")
    public String client_id;

    @SerializedName("manager_id")
    public String manager_id;
    @SerializedName("company_id")
    public String company_id;
    @SerializedName("summ")
    public String summ;
    @SerializedName("bonus")
    public String bonus;
    @SerializedName("discount_val")
    public String discount_val;
    @SerializedName("code")
    public String code;

    @SerializedName("device")
    public String device;
}
