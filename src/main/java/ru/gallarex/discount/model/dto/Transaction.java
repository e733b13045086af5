/*
 * Plain Gson mapping of a transaction record with no declared constructor, so a new instance holds
 * null strings and zero ints until they are set or deserialized. The monetary fields are mixed:
 * bonus and summ are Strings while discountVal is an int, so any arithmetic on the strings needs
 * parsing first.
 */
package ru.gallarex.discount.model.dto;

import com.google.gson.annotations.SerializedName;

public class Transaction {

    @SerializedName("bonus")
    private String bonus;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("code")
    private String code;
    @SerializedName("company_id")
    private int companyId;
    @SerializedName("device")
    private String device;
    @SerializedName("discount_val")
    private int discountVal;
    private int id;
    /**
     * The field keeps the JSON-style name; its getter is getManager_id and its setter is
     * setManagerId, and both act on this one field.
     */
    @SerializedName("manager_id")
    private String manager_id;
    @SerializedName("pin")
    private String pin;
    @SerializedName("summ")
    private String summ;
    /**
     * Maps to the JSON key "type" by field name, since it carries no annotation.
     */
    private String type;

    public String getBonus() {
        return bonus;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCode() {
        return code;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getDevice() {
        return device;
    }

    public int getDiscountVal() {
        return discountVal;
    }

    public int getId() {
        return id;
    }

    public String getManager_id() {
        return manager_id;
    }

    public String getPin() {
        return pin;
    }

    public String getSumm() {
        return summ;
    }

    public String getType() {
        return type;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDiscountVal(int discountVal) {
        this.discountVal = discountVal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setManagerId(String manager_id) {
        this.manager_id = manager_id;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSumm(String summ) {
        this.summ = summ;
    }

    public void setType(String type) {
        this.type = type;
    }
}
