/*
 * Gson model of a user's operation history. The list sits under the "coupons" key, and each entry
 * holds a coupon number, a creation time and four long values. Both classes keep no-arg
 * constructors alongside full ones and expose only getters and setters.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OperationHistoryList {

    /**
     * The no-arg constructor runs this initializer, so a reply missing "coupons" keeps the empty
     * list, while an explicit null value replaces it with null.
     */
    @SerializedName("coupons")
    private List<OperationHistory> operationHistoryList = new ArrayList<>();

    public OperationHistoryList() {

    }

    public OperationHistoryList(List<OperationHistory> operationHistoryList) {
        this.operationHistoryList = operationHistoryList;
    }

    public List<OperationHistory> getOperationHistoryList() {
        return operationHistoryList;
    }

    public void setOperationHistoryList(List<OperationHistory> operationHistoryList) {
        this.operationHistoryList = operationHistoryList;
    }

    /**
     * Inner class, not static, so outside code needs an OperationHistoryList instance to create
     * one directly.
     */
    public class OperationHistory{

        @SerializedName("coupon")
        private long couponId;

        /**
         * Epoch milliseconds; a double keeps them exact, as the longs below are.
         */
        @SerializedName("created_at")
        private double createdAt;

        /**
         * summ, bonus_val and discount_val are held as longs, so only whole numbers fit.
         */
        @SerializedName("summ")
        private long sum;

        @SerializedName("bonus_val")
        private long bonusVal;

        @SerializedName("discount_val")
        private long discountVal;

        @SerializedName("client_id")
        private long clientId;

        public OperationHistory() {
        }

        /**
         * Arguments follow the field order, and five of the six are longs, so swapping two of them
         * compiles without error.
         */
        public OperationHistory(long couponId, double createdAt, long sum, long bonusVal, long discountVal, long clientId) {
            this.couponId = couponId;
            this.createdAt = createdAt;
            this.sum = sum;
            this.bonusVal = bonusVal;
            this.discountVal = discountVal;
            this.clientId = clientId;
        }

        public long getBonusVal() {
            return bonusVal;
        }

        public long getClientId() {
            return clientId;
        }

        public long getCouponId() {
            return couponId;
        }

        public double getCreatedAt() {
            return createdAt;
        }

        public long getDiscountVal() {
            return discountVal;
        }

        public long getSum() {
            return sum;
        }

        public void setBonusVal(long bonusVal) {
            this.bonusVal = bonusVal;
        }

        public void setClientId(long clientId) {
            this.clientId = clientId;
        }

        public void setCouponId(long couponId) {
            this.couponId = couponId;
        }

        public void setCreatedAt(double createdAt) {
            this.createdAt = createdAt;
        }

        public void setDiscountVal(long discountVal) {
            this.discountVal = discountVal;
        }

        public void setSum(long sum) {
            this.sum = sum;
        }
    }
}
