/*
 * Pagination figures from a list reply: the total item count and how many items one page holds.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Meta {

    @Expose
    @SerializedName("on_page_count")
    private int onPageCount;

    @Expose
    @SerializedName("total")
    private int total;

    /**
     * total comes first and onPageCount second; both are ints, so reversed arguments compile
     * without error.
     */
    public Meta(int total, int onPageCount) {
        this.total = total;
        this.onPageCount = onPageCount;
    }

    public int getOnPageCount() {
        return onPageCount;
    }

    public int getTotal() {
        return total;
    }

    public void setOnPageCount(int onPageCount) {
        this.onPageCount = onPageCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
