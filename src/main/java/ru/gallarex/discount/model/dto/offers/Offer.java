/*
 * Gson data class for one offer, with the issuing company's id, name, description and image URL
 * flattened into the same object rather than nested. Gson can use the no-argument constructor. The
 * full constructor takes twelve values but not in field declaration order, which callers have to
 * watch.
 */
package ru.gallarex.discount.model.dto.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Offer {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * Declared as Object, so Gson stores whatever the JSON holds here, for example null, a String,
     * or a Double for a number. Readers must test the type before use.
     */
    @SerializedName("expire")
    @Expose
    private Object expire;
    @SerializedName("flag")
    @Expose
    private long flag;
    /**
     * users_count is read as sent; it is not derived from or checked against the users list, so
     * the two can disagree.
     */
    @SerializedName("users_count")
    @Expose
    private long usersCount;
    @SerializedName("value")
    @Expose
    private long value;
    /**
     * Elements are untyped, and for JSON objects Gson produces maps rather than a domain type. The
     * field stays null when the key is absent.
     */
    @SerializedName("users")
    @Expose
    private List<Object> users = null;
    @SerializedName("company_id")
    @Expose
    private long companyId;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("company_description")
    @Expose
    private String companyDescription;
    @SerializedName("company_image_url")
    @Expose
    private String companyImageUrl;

    public Offer() {
    }

    /**
     * Parameters run usersCount, users, value, whereas the fields declare value before users.
     * Because usersCount and value are both long, passing them in swapped places still compiles.
     */
    public Offer(long id, String title, String description, Object expire, long flag, long usersCount, List<Object> users, long value, long companyId, String companyName, String companyDescription, String companyImageUrl) {
        super();
        this.id = id;
        this.title = title;
        this.description = description;
        this.expire = expire;
        this.flag = flag;
        this.usersCount = usersCount;
        this.users = users;
        this.value = value;
        this.companyId = companyId;
        this.companyName = companyName;
        this.companyDescription = companyDescription;
        this.companyImageUrl = companyImageUrl;
    }

    public String getCompanyDescription() {
        return companyDescription;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyImageUrl() {
        return companyImageUrl;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getDescription() {
        return description;
    }

    public Object getExpire() {
        return expire;
    }

    public long getFlag() {
        return flag;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Object> getUsers() {
        return users;
    }

    public long getUsersCount() {
        return usersCount;
    }

    public long getValue() {
        return value;
    }

    public void setCompanyDescription(String companyDescription) {
        this.companyDescription = companyDescription;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCompanyImageUrl(String companyImageUrl) {
        this.companyImageUrl = companyImageUrl;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpire(Object expire) {
        this.expire = expire;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUsers(List<Object> users) {
        this.users = users;
    }

    public void setUsersCount(long usersCount) {
        this.usersCount = usersCount;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
