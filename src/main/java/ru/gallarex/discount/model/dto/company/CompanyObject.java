/*
 * Wraps a company-related reply: one company for single-record answers, three company lists keyed
 * marts, companies and favorite_companies, and a Meta block. The lists start empty, so absent keys
 * read as empty lists. company and meta stay null when missing.
 */
package ru.gallarex.discount.model.dto.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.model.dto.Meta;

public class CompanyObject {

    @SerializedName("company")
    @Expose
    private Company company;
    /**
     * Maps to the marts key yet holds the same Company type as the other lists.
     */
    @SerializedName("marts")
    @Expose
    private List<Company> companiesMarts = new ArrayList<>();

    @SerializedName("companies")
    @Expose
    private List<Company> companies = new ArrayList<>();

    @SerializedName("favorite_companies")
    @Expose
    private List<Company> favoriteCompanies = new ArrayList<>();

    @SerializedName("meta")
    @Expose
    private Meta meta;

    public CompanyObject() {
    }

    /**
     * Assigns one list to both companies and companiesMarts, so both getters return the same list
     * and a change made through either shows in both. favoriteCompanies stays an empty list, and
     * company stays null.
     */
    public CompanyObject(List<Company> companies, Meta meta) {
        this.companies = companies;
        this.companiesMarts = companies;
        this.meta = meta;
    }

    public List<Company> getCompanies() {
        return companies;
    }

    public List<Company> getCompaniesMarts() {
        return companiesMarts;
    }

    public Company getCompany() {
        return company;
    }

    public List<Company> getFavoriteCompanies() {
        return favoriteCompanies;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setCompanies(List<Company> companies) {
        this.companies = companies;
    }

    public void setCompaniesMarts(List<Company> companiesMarts) {
        this.companiesMarts = companiesMarts;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public void setFavoriteCompanies(List<Company> favoriteCompanies) {
        this.favoriteCompanies = favoriteCompanies;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

}
