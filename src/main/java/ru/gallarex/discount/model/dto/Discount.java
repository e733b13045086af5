/*
 * Gson model of one discount offer, plus wrappers for a single-item reply and for a list reply.
 * getDates turns the end timestamp into a short label made of the day and the month.
 */
package ru.gallarex.discount.model.dto;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class Discount {

    public int id;
    public int company_id;
    public String title;
    public String description;
    @SerializedName("barcode_image_url")
    public String barcodeImageUrl;
    public String image_url;
    public String begin;
    public String end;

    @SerializedName("company_category")
    public String companyCategory;

    @SerializedName("coupon_discount")
    public int couponDiscount;

    @SerializedName("company_name")
    public String companyName;

    @SerializedName("coupon_description")
    public String coupon_description;

    /**
     * Both formatters are static, so every Discount shares them. format has to match the server's
     * end string exactly, including milliseconds and a numeric zone offset such as +0300.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat format2 = new SimpleDateFormat("dd MMM");

    private String dates;

    /**
     * Computed once and cached in dates. If parsing end fails, the empty string is kept, so later
     * calls return "" without trying again. The label is a two-digit day followed by the short
     * month name in the device's default locale.
     */
    public String getDates() {
        if(dates == null) {
            dates = "";
            try {
                dates = format2.format(format.parse(end));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dates;
    }

    public static class DiscountResponse {
        public Discount discount;
    }

    public static class DiscountsListResponse {
        public List<Discount> discounts;
        public Map<String, String> meta;

        public int company_id;
        public String companyName;
    }
}
