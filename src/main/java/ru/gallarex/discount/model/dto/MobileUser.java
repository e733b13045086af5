/*
 * Gson model of the signed-in mobile user, found as the object under the "mob_user" key.
 * MobileUser only holds that object. User carries the profile, the pcoin balances and the exchange
 * figures, each reachable through a plain getter and setter. Nothing here computes or validates a
 * value, so units and ranges are whatever the server sends.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

public class MobileUser {

    /**
     * This class has no no-arg constructor, so Gson leaves user null when "mob_user" is absent;
     * callers of getUser must handle null.
     */
    @SerializedName("mob_user")
    private User user;

    public MobileUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Inner class, not static: code outside MobileUser has to build one through an instance, as in
     * mobileUser.new User(...).
     */
    public class User{
        private int id;
        /**
         * updated_at and created_at are read into floats, while exchange_date is a long, so the
         * three times use different Java types.
         */
        @SerializedName("updated_at")
        private float updatedAt;
        @SerializedName("created_at")
        private float createdAt;
        /**
         * access, phone, name, avatar and promo are plain strings that stay null when their keys
         * are missing.
         */
        private String access;
        private String phone;
        @SerializedName("company_id")
        private int companyId;
        private String name;
        @SerializedName("avatar")
        private String avatar;

        /**
         * Several Java names differ from their JSON keys, for example pcoins for "pcoin", so
         * search by the annotation key when matching server fields.
         */
        @SerializedName("pcoin")
        private float pcoins;

        @SerializedName("promo")
        private String promo;

        @SerializedName("free_bonuses")
        private float freeBonuses;

        @SerializedName("exchange_rate")
        private float exchangeRate;

        @SerializedName("exchange_date")
        private long exchangeDate;

        @SerializedName("pcoin_invite")
        private float pcoinInvite;

        @SerializedName("pcoin_cashback")
        private float pcoinCashBack;

        /**
         * Fifteen positional arguments. Floats sit next to each other in three places: updatedAt
         * and createdAt, freeBonuses and exchangeRate, and pcoinInvite and pcoinCashBack. A swap
         * in any of these pairs compiles and stores the values in the wrong fields.
         */
        public User(int id,float updatedAt,float createdAt,String access,String phone, int companyId,
                    String name,String avatar, float pcoins, String promo,float freeBonuses,float exchangeRate,
                    long exchangeDate,float pcoinInvite,float pcoinCashBack) {
            this.id = id;
            this.updatedAt = updatedAt;
            this.createdAt = createdAt;
            this.access = access;
            this.phone = phone;
            this.companyId = companyId;
            this.name = name;
            this.avatar = avatar;

            this.pcoins = pcoins;
            this.promo = promo;
            this.freeBonuses = freeBonuses;
            this.exchangeRate = exchangeRate;
            this.exchangeDate = exchangeDate;
            this.pcoinInvite = pcoinInvite;
            this.pcoinCashBack = pcoinCashBack;
        }

        public String getAccess() {
            return access;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getCompanyId() {
            return companyId;
        }

        public float getCreatedAt() {
            return createdAt;
        }

        public long getExchangeDate() {
            return exchangeDate;
        }

        public float getExchangeRate() {
            return exchangeRate;
        }

        public float getFreeBonuses() {
            return freeBonuses;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getPcoinCashBack() {
            return pcoinCashBack;
        }

        public float getPcoinInvite() {
            return pcoinInvite;
        }

        public float getPcoins() {
            return pcoins;
        }

        public String getPhone() {
            return phone;
        }

        public String getPromo() {
            return promo;
        }

        public float getUpdatedAt() {
            return updatedAt;
        }

        public void setAccess(String access) {
            this.access = access;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCompanyId(int companyId) {
            this.companyId = companyId;
        }

        public void setCreatedAt(float createdAt) {
            this.createdAt = createdAt;
        }

        public void setExchangeDate(long exchangeDate) {
            this.exchangeDate = exchangeDate;
        }

        public void setExchangeRate(float exchangeRate) {
            this.exchangeRate = exchangeRate;
        }

        public void setFreeBonuses(float freeBonuses) {
            this.freeBonuses = freeBonuses;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPcoinCashBack(float pcoinCashBack) {
            this.pcoinCashBack = pcoinCashBack;
        }

        public void setPcoinInvite(float pcoinInvite) {
            this.pcoinInvite = pcoinInvite;
        }

        public void setPcoins(float pcoins) {
            this.pcoins = pcoins;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPromo(String promo) {
            this.promo = promo;
        }

        public void setUpdatedAt(float updatedAt) {
            this.updatedAt = updatedAt;
        }
    }


}
