/*
 * Carries one company record as Gson reads it from JSON. Each field is tied to a snake_case key by
 * @SerializedName, and @Expose marks it for a Gson instance built to accept only exposed fields.
 * Nested lists hold Place, CompanyImage and IBeacon objects, while discounts and user_rating stay
 * untyped. Nothing is checked or derived. Getters hand back the stored values and references, and
 * setters overwrite them, so code that edits a returned list edits this object too.
 */
package ru.gallarex.discount.model.dto.company;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.gallarex.discount.model.dto.IBeacon;

public class Company {


    /**
     * Starts as an empty list, so a reply without the keywords key still yields a list to iterate.
     * A key present in the JSON replaces it, and an explicit JSON null sets it to null.
     */
    @SerializedName("keywords")
    @Expose
    private List<String> keywords = new ArrayList<>();

    @SerializedName("places")
    @Expose
    private List<Place> places = new ArrayList<>();

    /**
     * The element type is Object, so Gson builds each entry from whatever JSON shape arrives, such
     * as a map for an object or a Double for a number. Readers must inspect or cast each element
     * before use.
     */
    @SerializedName("discounts")
    @Expose
    private List<Object> discounts = new ArrayList<>();

    @SerializedName("company_images")
    @Expose
    private List<CompanyImage> companyImages = new ArrayList<>();

    /**
     * Declared as int while userId, cityId and the counts are long, so this field only holds ids
     * up to 2147483647.
     */
    @SerializedName("id")
    @Expose
    private int id;

    /**
     * Timestamps stay as the raw JSON strings. Nothing here parses or compares them, so any
     * formatting or ordering is up to the caller.
     */
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("global_discount")
    @Expose
    private int globalDiscount;


    @SerializedName("global_discount_description")
    @Expose
    private String globalDiscountDescription;

    /**
     * Boolean fields default to false when their key is missing, so a false here cannot be told
     * apart from an absent key. The same holds for skipPayment, userFavorite, userSendPushes,
     * canPublish, showroom and isInternetShop.
     */
    @SerializedName("activated")
    @Expose
    private boolean activated;

    @SerializedName("category_id")
    @Expose
    private int categoryId;

    @SerializedName("user_id")
    @Expose
    private long userId;

    @SerializedName("public_name")
    @Expose
    private String publicName;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;


    @SerializedName("discount_image_url")
    @Expose
    private String discountImageUrl;
    @SerializedName("background_image_url")
    @Expose
    private String backgroundImageUrl;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("skip_payment")
    @Expose
    private boolean skipPayment;

    @SerializedName("username")
    @Expose
    private String username;

    /**
     * Kept as a double, while the rating and the pcoin values use float. Arithmetic that mixes
     * them widens to double.
     */
    @SerializedName("user_balance")
    @Expose
    private double userBalance;

    @SerializedName("rating_value")
    @Expose
    private float ratingValue;

    @SerializedName("rating_count")
    @Expose
    private long ratingCount;

    /**
     * Untyped like discounts. It is null when the key is missing or null, and otherwise holds
     * whatever Gson builds from the JSON value, so callers should test its type before casting.
     */
    @SerializedName("user_rating")
    @Expose
    private Object userRating;

    @SerializedName("user_favorite")
    @Expose
    private boolean userFavorite;

    @SerializedName("user_send_pushes")
    @Expose
    private boolean userSendPushes;

    /**
     * These counts arrive as separate server values. Nothing in this class ties them to the sizes
     * of places, discounts or companyImages, and the setters for those lists leave the counts
     * unchanged.
     */
    @SerializedName("places_count")
    @Expose
    private long placesCount;

    @SerializedName("discounts_count")
    @Expose
    private long discountsCount;

    @SerializedName("can_publish")
    @Expose
    private boolean canPublish;

    /**
     * Working hours come as four separate strings, hours and minutes for the start and for the
     * end. The class never joins them into a time or checks that they form a valid range.
     */
    @SerializedName("working_hours_hours_from")
    @Expose
    private String workingHoursHoursFrom;

    @SerializedName("working_hours_hours_to")
    @Expose
    private String workingHoursHoursTo;

    @SerializedName("working_hours_minutes_from")
    @Expose
    private String workingHoursMinutesFrom;

    @SerializedName("working_hours_minutes_to")
    @Expose
    private String workingHoursMinutesTo;

    /**
     * Lunch hours use the same four-string split as working hours and are likewise stored without
     * checks.
     */
    @SerializedName("lunch_hours_hours_from")
    @Expose
    private String lunchHoursHoursFrom;

    @SerializedName("lunch_hours_hours_to")
    @Expose
    private String lunchHoursHoursTo;

    @SerializedName("lunch_hours_minutes_from")
    @Expose
    private String lunchHoursMinutesFrom;

    @SerializedName("lunch_hours_minutes_to")
    @Expose
    private String lunchHoursMinutesTo;

    @SerializedName("website")
    @Expose
    private String website;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;


    /**
     * A plain long whose values this class never reads or interprets. It is 0 when the key is
     * missing.
     */
    @SerializedName("flag")
    @Expose
    private long flag;

    @SerializedName("coupon_type")
    @Expose
    private String couponType;

    /**
     * Unlike the lists above it has no initial value, so it stays null when the reply lacks
     * beacon_uuid. It is also declared as the concrete ArrayList type, and its setter requires
     * one.
     */
    @SerializedName("beacon_uuid")
    @Expose
    private ArrayList<String> beaconUuid;


    /**
     * Also starts as null rather than empty, so callers must check for null before iterating a
     * company parsed without a beacons key.
     */
    @SerializedName("beacons")
    @Expose
    private List<IBeacon> beaconsList;

    @SerializedName("category_circle_image_url")
    @Expose
    private String categoryCircleImageUrl;


    @SerializedName("city_id")
    @Expose
    private long cityId;


    /**
     * Counted separately from companyImages, so it need not match that list's size.
     */
    @SerializedName("company_images_count")
    @Expose
    private long companyImagesCount;

    @SerializedName("barcode_image_url")
    @Expose
    private String barcodeImageUrl;


    @SerializedName("gift")
    @Expose
    private String gift;

    @SerializedName("facebook")
    @Expose
    private String facebook;

    @SerializedName("vk")
    @Expose
    private String vk;

    @SerializedName("instagramm")
    @Expose
    private String instagramm;
    @SerializedName("showroom")
    @Expose
    private boolean showroom;

    @SerializedName("description_short")
    @Expose
    private String descriptionShort;

    /**
     * Stored as a float, although the long constructor takes this value as a long.
     */
    @SerializedName("pcoin_val")
    @Expose
    private float pcoinVal;

    @SerializedName("pcoin_proc")
    @Expose
    private float pcoinProc;

    @SerializedName("bonus_val")
    @Expose
    private int bonusVal;

    @SerializedName("promo_image_url")
    @Expose
    private String promoImageUrl;

    @SerializedName("promo_url")
    @Expose
    private String promoUrl;

    @SerializedName("likes_count")
    @Expose
    private int likesCount;

    /**
     * Sits among the fields, away from the other getters. The matching setter is with the other
     * setters below.
     */
    public int getLikesCount() {
        return likesCount;
    }

    /**
     * The field name carries an is prefix while the JSON key is internet_shop. The accessors are
     * isInternetShop and setInternetShop.
     */
    @SerializedName("internet_shop")
    @Expose
    private boolean isInternetShop;

    /**
     * Gson calls this constructor, so the list initializers above run before JSON values are
     * written. Without it, Gson could allocate the object without running initializers, leaving
     * lists null for missing keys.
     */
    public Company() {
    }

    /**
     * Copies each argument into its field. The parameter order differs from the field order: flag
     * sits between lunchHoursHoursTo and lunchHoursMinutesFrom. beaconUuid, beaconsList,
     * likesCount and isInternetShop are not parameters, so they keep null, null, 0 and false.
     */
    public Company(int id, String updatedAt, String createdAt, String name, String description, List<String> keywords, int globalDiscount, String globalDiscountDescription, boolean activated, int categoryId, long userId, String publicName, String status, String imageUrl, String discountImageUrl, String backgroundImageUrl, String category, boolean skipPayment, String username, double userBalance, float ratingValue, long ratingCount, Object userRating, boolean userFavorite, boolean userSendPushes, long placesCount, long discountsCount, boolean canPublish, String workingHoursHoursFrom, String workingHoursHoursTo, String workingHoursMinutesFrom, String workingHoursMinutesTo, String lunchHoursHoursFrom, String lunchHoursHoursTo, long flag, String lunchHoursMinutesFrom, String lunchHoursMinutesTo, String website, String email, String phone, String couponType, String categoryCircleImageUrl, long cityId, long companyImagesCount, String barcodeImageUrl, String gift, String facebook, String vk, String instagramm, boolean showroom, List<Place> places, List<Object> discounts, List<CompanyImage> companyImages, String descriptionShort, long pcoinVal, float pcoinProc, int bonusVal, String promoImageUrl, String promoUrl) {
        this.id = id;
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
        this.name = name;
        this.description = description;
        // Stores the caller's list itself, not a copy, so later changes the caller makes to it
        // appear here. The same applies to places, discounts and companyImages.
        this.keywords = keywords;
        this.globalDiscount = globalDiscount;
        this.globalDiscountDescription = globalDiscountDescription;
        this.activated = activated;
        this.categoryId = categoryId;
        this.userId = userId;
        this.publicName = publicName;
        this.status = status;
        this.imageUrl = imageUrl;
        this.discountImageUrl = discountImageUrl;
        this.backgroundImageUrl = backgroundImageUrl;
        this.category = category;
        this.skipPayment = skipPayment;
        this.username = username;
        this.userBalance = userBalance;
        this.ratingValue = ratingValue;
        this.ratingCount = ratingCount;
        this.userRating = userRating;
        this.userFavorite = userFavorite;
        this.userSendPushes = userSendPushes;
        this.placesCount = placesCount;
        this.discountsCount = discountsCount;
        this.canPublish = canPublish;
        this.workingHoursHoursFrom = workingHoursHoursFrom;
        this.workingHoursHoursTo = workingHoursHoursTo;
        this.workingHoursMinutesFrom = workingHoursMinutesFrom;
        this.workingHoursMinutesTo = workingHoursMinutesTo;
        this.lunchHoursHoursFrom = lunchHoursHoursFrom;
        this.lunchHoursHoursTo = lunchHoursHoursTo;
        this.lunchHoursMinutesFrom = lunchHoursMinutesFrom;
        this.lunchHoursMinutesTo = lunchHoursMinutesTo;
        this.website = website;
        this.email = email;
        this.phone = phone;
        this.flag = flag;
        this.couponType = couponType;
        this.categoryCircleImageUrl = categoryCircleImageUrl;
        this.cityId = cityId;
        this.companyImagesCount = companyImagesCount;
        this.barcodeImageUrl = barcodeImageUrl;
        this.gift = gift;
        this.facebook = facebook;
        this.vk = vk;
        this.instagramm = instagramm;
        this.showroom = showroom;
        // These assignments replace the empty defaults, so passing null leaves the field null
        // rather than empty.
        this.places = places;
        this.discounts = discounts;
        this.companyImages = companyImages;
        this.descriptionShort = descriptionShort;
        // The long argument widens to float. Values above 16777216 can lose precision; for
        // example, 16777217 is stored as 16777216.
        this.pcoinVal = pcoinVal;
        this.pcoinProc = pcoinProc;
        this.bonusVal = bonusVal;
        this.promoImageUrl = promoImageUrl;
        this.promoUrl = promoUrl;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getBarcodeImageUrl() {
        return barcodeImageUrl;
    }

    /**
     * Returns null when the reply had no beacon_uuid key, because this field has no initial list.
     */
    public ArrayList<String> getBeaconUuid() {
        return beaconUuid;
    }

    /**
     * May return null for the same reason as getBeaconUuid. Otherwise it returns the stored list
     * itself.
     */
    public List<IBeacon> getBeaconsList() {
        return beaconsList;
    }

    public int getBonusVal() {
        return bonusVal;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryCircleImageUrl() {
        return categoryCircleImageUrl;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public long getCityId() {
        return cityId;
    }

    /**
     * Returns the stored list, not a copy, so adding to or clearing it changes this Company.
     * companyImagesCount does not follow such changes.
     */
    public List<CompanyImage> getCompanyImages() {
        return companyImages;
    }

    public long getCompanyImagesCount() {
        return companyImagesCount;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getDiscountImageUrl() {
        return discountImageUrl;
    }

    /**
     * Entries are untyped Gson output, so each must be inspected before use.
     */
    public List<Object> getDiscounts() {
        return discounts;
    }

    public long getDiscountsCount() {
        return discountsCount;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebook() {
        return facebook;
    }

    public long getFlag() {
        return flag;
    }

    public String getGift() {
        return gift;
    }

    public int getGlobalDiscount() {
        return globalDiscount;
    }

    public String getGlobalDiscountDescription() {
        return globalDiscountDescription;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInstagramm() {
        return instagramm;
    }

    /**
     * Returns the live list. After normal parsing it is empty rather than null when the key is
     * absent.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    public String getLunchHoursHoursFrom() {
        return lunchHoursHoursFrom;
    }

    public String getLunchHoursHoursTo() {
        return lunchHoursHoursTo;
    }

    public String getLunchHoursMinutesFrom() {
        return lunchHoursMinutesFrom;
    }

    public String getLunchHoursMinutesTo() {
        return lunchHoursMinutesTo;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the float as stored. No conversion between pcoinProc and pcoinVal happens in this
     * class.
     */
    public float getPcoinProc() {
        return pcoinProc;
    }

    public float getPcoinVal() {
        return pcoinVal;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Returns the stored list itself. Edits through it do not update placesCount.
     */
    public List<Place> getPlaces() {
        return places;
    }

    public long getPlacesCount() {
        return placesCount;
    }

    public String getPromoImageUrl() {
        return promoImageUrl;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public String getPublicName() {
        return publicName;
    }

    public long getRatingCount() {
        return ratingCount;
    }

    public float getRatingValue() {
        return ratingValue;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public double getUserBalance() {
        return userBalance;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Returns the untyped value as Gson built it, or null.
     */
    public Object getUserRating() {
        return userRating;
    }

    public String getUsername() {
        return username;
    }

    public String getVk() {
        return vk;
    }

    public String getWebsite() {
        return website;
    }

    public String getWorkingHoursHoursFrom() {
        return workingHoursHoursFrom;
    }

    public String getWorkingHoursHoursTo() {
        return workingHoursHoursTo;
    }

    public String getWorkingHoursMinutesFrom() {
        return workingHoursMinutesFrom;
    }

    public String getWorkingHoursMinutesTo() {
        return workingHoursMinutesTo;
    }

    public boolean isCanPublish() {
        return canPublish;
    }

    /**
     * Reads the isInternetShop field, which maps to the internet_shop key.
     */
    public boolean isInternetShop() {
        return isInternetShop;
    }

    public boolean isShowroom() {
        return showroom;
    }

    public boolean isSkipPayment() {
        return skipPayment;
    }

    public boolean isUserFavorite() {
        return userFavorite;
    }

    public boolean isUserSendPushes() {
        return userSendPushes;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public void setBarcodeImageUrl(String barcodeImageUrl) {
        this.barcodeImageUrl = barcodeImageUrl;
    }

    /**
     * Accepts only an ArrayList, matching the field's declared type. A List of another kind must
     * be wrapped in an ArrayList first.
     */
    public void setBeaconUuid(ArrayList<String> beaconUuid) {
        this.beaconUuid = beaconUuid;
    }

    public void setBeaconsList(List<IBeacon> beaconsList) {
        this.beaconsList = beaconsList;
    }

    public void setBonusVal(int bonusVal) {
        this.bonusVal = bonusVal;
    }

    public void setCanPublish(boolean canPublish) {
        this.canPublish = canPublish;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryCircleImageUrl(String categoryCircleImageUrl) {
        this.categoryCircleImageUrl = categoryCircleImageUrl;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    /**
     * Replaces the list reference without touching companyImagesCount, so the two can disagree
     * afterwards.
     */
    public void setCompanyImages(List<CompanyImage> companyImages) {
        this.companyImages = companyImages;
    }

    public void setCompanyImagesCount(long companyImagesCount) {
        this.companyImagesCount = companyImagesCount;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public void setDiscountImageUrl(String discountImageUrl) {
        this.discountImageUrl = discountImageUrl;
    }

    /**
     * Replaces the list as given, so null is stored as null. discountsCount stays unchanged.
     */
    public void setDiscounts(List<Object> discounts) {
        this.discounts = discounts;
    }

    public void setDiscountsCount(long discountsCount) {
        this.discountsCount = discountsCount;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setGlobalDiscount(int globalDiscount) {
        this.globalDiscount = globalDiscount;
    }

    public void setGlobalDiscountDescription(String globalDiscountDescription) {
        this.globalDiscountDescription = globalDiscountDescription;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setInstagramm(String instagramm) {
        this.instagramm = instagramm;
    }

    /**
     * The parameter name differs from the field name, so the assignment needs no this prefix. It
     * still writes the isInternetShop field.
     */
    public void setInternetShop(boolean internetShop) {
        isInternetShop = internetShop;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setLunchHoursHoursFrom(String lunchHoursHoursFrom) {
        this.lunchHoursHoursFrom = lunchHoursHoursFrom;
    }

    public void setLunchHoursHoursTo(String lunchHoursHoursTo) {
        this.lunchHoursHoursTo = lunchHoursHoursTo;
    }

    public void setLunchHoursMinutesFrom(String lunchHoursMinutesFrom) {
        this.lunchHoursMinutesFrom = lunchHoursMinutesFrom;
    }

    public void setLunchHoursMinutesTo(String lunchHoursMinutesTo) {
        this.lunchHoursMinutesTo = lunchHoursMinutesTo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPcoinProc(float pcoinProc) {
        this.pcoinProc = pcoinProc;
    }

    /**
     * Takes a float, unlike the long constructor parameter, so fractional values can be set here.
     */
    public void setPcoinVal(float pcoinVal) {
        this.pcoinVal = pcoinVal;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Stores the given list reference as is. placesCount is not recalculated.
     */
    public void setPlaces(List<Place> places) {
        this.places = places;
    }

    public void setPlacesCount(long placesCount) {
        this.placesCount = placesCount;
    }

    public void setPromoImageUrl(String promoImageUrl) {
        this.promoImageUrl = promoImageUrl;
    }

    public void setPromoUrl(String promoUrl) {
        this.promoUrl = promoUrl;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    public void setRatingCount(long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public void setRatingValue(float ratingValue) {
        this.ratingValue = ratingValue;
    }

    public void setShowroom(boolean showroom) {
        this.showroom = showroom;
    }

    public void setSkipPayment(boolean skipPayment) {
        this.skipPayment = skipPayment;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserBalance(double userBalance) {
        this.userBalance = userBalance;
    }

    public void setUserFavorite(boolean userFavorite) {
        this.userFavorite = userFavorite;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Accepts any object and stores it unchanged. Readers later face whatever type was put here.
     */
    public void setUserRating(Object userRating) {
        this.userRating = userRating;
    }

    public void setUserSendPushes(boolean userSendPushes) {
        this.userSendPushes = userSendPushes;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVk(String vk) {
        this.vk = vk;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setWorkingHoursHoursFrom(String workingHoursHoursFrom) {
        this.workingHoursHoursFrom = workingHoursHoursFrom;
    }

    public void setWorkingHoursHoursTo(String workingHoursHoursTo) {
        this.workingHoursHoursTo = workingHoursHoursTo;
    }

    public void setWorkingHoursMinutesFrom(String workingHoursMinutesFrom) {
        this.workingHoursMinutesFrom = workingHoursMinutesFrom;
    }

    public void setWorkingHoursMinutesTo(String workingHoursMinutesTo) {
        this.workingHoursMinutesTo = workingHoursMinutesTo;
    }
}
