/*
 * Declares the HTTP endpoints of the discount service for Retrofit. Each method describes one
 * request by verb, path and query or body parameters. ApiModule.getApiInterface turns the
 * interface into a working client whose Gson converter parses each response into the named DTO or
 * leaves it as a raw JsonObject. Every method returns an RxJava Observable, and no request is sent
 * until it is subscribed to. Most paths start with prefix, while the operations history and the
 * two manager PIN calls give their own absolute paths. Several methods share a name and differ
 * only in which query parameters they send.
 */
package ru.gallarex.discount.model.api;

import com.google.gson.JsonObject;

import rx.Observable;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import ru.gallarex.discount.model.dto.Analytics;
import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.Coupon;
import ru.gallarex.discount.model.dto.Discount;
import ru.gallarex.discount.model.dto.Draws;
import ru.gallarex.discount.model.dto.FavoriteCompany;
import ru.gallarex.discount.model.dto.MobileUser;
import ru.gallarex.discount.model.dto.OneDraw;
import ru.gallarex.discount.model.dto.OperationHistoryList;
import ru.gallarex.discount.model.dto.Rating;
import ru.gallarex.discount.model.dto.Ticket;
import ru.gallarex.discount.model.dto.Tickets;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.UserInfo;
import ru.gallarex.discount.model.dto.bonuses.BonusObj;
import ru.gallarex.discount.model.dto.category.Categories;
import ru.gallarex.discount.model.dto.city.CityObj;
import ru.gallarex.discount.model.dto.city_places.CityPlaces;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.model.dto.faq.FaqObj;
import ru.gallarex.discount.model.dto.feedback.Question;
import ru.gallarex.discount.model.dto.friends.PhoneObj;
import ru.gallarex.discount.model.dto.friends.SenderPhoneObj;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.model.dto.offers.Offers;
import ru.gallarex.discount.model.dto.support.Message;
import ru.gallarex.discount.model.dto.support.MessageObj;

/**
 * Retrofit builds the implementation at runtime from these annotations, so each method needs an
 * HTTP annotation and an Observable return type that the call adapter registered in ApiModule can
 * produce.
 */
public interface ApiInterface {

    /**
     * Interface fields are implicitly public static final, so prefix is a compile-time constant
     * that can be concatenated inside annotation values, and changing it moves every endpoint that
     * uses it at once.
     */
    String prefix = "/api/v1/public";

    //category
    @GET(prefix + "/categories/")
    Observable<Categories> getAllCategoriesNd();

    /**
     * Sends only city_id. Passing null for the boxed Integer makes Retrofit leave the parameter
     * out, which asks for the same list as getAllCategoriesNd.
     */
    @GET(prefix + "/categories/")
    Observable<Categories> getCategories(@Query("city_id") Integer id);

    /**
     * Argument query parameters are appended after the fixed ones in the path, so city 5 with sort
     * "name" requests
     * /api/v1/public/categories/?discounts=true&show_nclink=true&city_id=5&sort=name.
     */
    @GET(prefix + "/categories/?discounts=true&show_nclink=true")
    Observable<Categories> getCategories(@Query("city_id") Integer id, @Query("sort") String sort);

    /**
     * Same path as the overload above, but it fixes sort=name and omits show_nclink, so callers
     * only choose city_id.
     */
    @GET(prefix + "/categories/?discounts=true&sort=name")
    Observable<Categories> getCityCategories(@Query("city_id") Integer city_id);

    //coupon
    @POST(prefix + "/coupons")
    Observable<Coupon.CouponResponse> postCoupon(@Query("device") String device, @Query("company_id") Integer company_id, @Query("discount_id") Integer discount_id);

    /**
     * Shares POST /coupons with postCoupon and postTransactionByManager. Here Gson serializes the
     * Transaction as the JSON body instead of sending query parameters, and the reply is parsed as
     * a CouponResponse.
     */
    @POST(prefix + "/coupons")
    Observable<Coupon.CouponResponse> postQrCode(@Body Transaction transaction);

    /**
     * Sends the same request as postQrCode; only the result differs, kept as a raw JsonObject for
     * the caller to inspect.
     */
    @POST(prefix + "/coupons")
    Observable<JsonObject> postTransactionByManager(@Body Transaction transaction);

    /**
     * Posts the Transaction body to the pin subpath of coupons, with an untyped reply.
     */
    @POST(prefix + "/coupons/pin")
    Observable<JsonObject> postPinCode(@Body Transaction transaction);

    /**
     * Absolute path in the client namespace rather than under prefix; both filters are strings,
     * and a null one is left out of the query.
     */
    @GET("/api/v1/client/coupons")
    Observable<OperationHistoryList> getOperationsHistory(@Query("manager_id") String manager_id, @Query("company_id") String company_id);

    //faq
    @GET(prefix + "/faq")
    Observable<FaqObj> getAllFaq();

    //feedback
    @POST(prefix + "/companies/feedback")
    Observable<JsonObject> postFeedBack(@Body JsonObject feedback);

    //rating
    @GET(prefix + "/ratings")
    Observable<Rating.RatingsListResponse> getRatings(@Query("company_id") int company_id);

    /**
     * Gson serializes the Rating DTO as the request body; the reply stays untyped.
     */
    @POST(prefix + "/ratings")
    Observable<JsonObject> postRating(@Body Rating rating);

    //push_tokens
    @POST(prefix + "/push_tokens")
    Observable<JsonObject> postPushToken(@Body JsonObject pushToken);

    /**
     * Takes no parameters and returns the whole city list in one CityObj.
     */
    @GET(prefix + "/cities")
    Observable<CityObj> getCities();

    //company
    @GET(prefix + "/companies?page=1&count=1000")
    Observable<CompanyObject> getAllCompanies(@Query("city_id") int city_id);

    /**
     * short=true is fixed in the path while page and count come from the caller, so the list is
     * fetched page by page. The first overload instead fixes page=1 and count=1000.
     */
    @GET(prefix + "/companies?short=true")
    Observable<CompanyObject> getAllCompanies(@Query("city_id") long city_id, @Query("page") int page, @Query("count") int count);

    /**
     * The boxed category_id may be null to drop the category filter, and a null name or sort is
     * likewise omitted.
     */
    @GET(prefix + "/companies")
    Observable<CompanyObject> getAllCompanies(@Query("name") String name, @Query("sort") String sort, @Query("category_id") Integer category_id, @Query("count") int count, @Query("city_id") long city_id);

    @GET(prefix + "/companies/timestamp")
    Observable<JsonObject> getCompaniesTimestamp();

    /**
     * The id fills the {id} segment, so 42 requests /api/v1/public/companies/42.
     */
    @GET(prefix + "/companies/{id}")
    Observable<CompanyObject> getCompany(@Path("id") int id);

    /**
     * Paged variant that also fixes short=true and order=name. The next overload is the same
     * request without those flags and without page.
     */
    @GET(prefix + "/companies?short=true&order=name")
    Observable<CompanyObject> getCompaniesByCategory(@Query("city_id") Integer city_id, @Query("category_id") Integer category_id, @Query("page") int page, @Query("count") Integer count, @Query("sort") String sort);

    @GET(prefix + "/companies")
    Observable<CompanyObject> getCompaniesByCategory(@Query("city_id") Integer city_id, @Query("category_id") Integer category_id, @Query("count") Integer count, @Query("sort") String sort);

    /**
     * city_id is a primitive long here, so it is always sent alongside the name search.
     */
    @GET(prefix + "/companies")
    Observable<CompanyObject> getCompaniesByName(@Query("name") String name, @Query("count") int count, @Query("city_id") long city_id);

    @GET(prefix + "/companies")
    Observable<CompanyObject> getCompanies(@Query("city_id") long city_id);

    /**
     * Same filters as the search overload of getAllCompanies, but with page in place of count.
     */
    @GET(prefix + "/companies")
    Observable<CompanyObject> getCompanies(@Query("name") String name, @Query("sort") String sort, @Query("category_id") Integer category_id, @Query("page") int page, @Query("city_id") long city_id);

    //favorites companies
    @GET(prefix + "/favorite_companies")
    Observable<CompanyObject> getFavoriteCompanies();

    /**
     * Paged form of the call above; page is a primitive and therefore always sent.
     */
    @GET(prefix + "/favorite_companies")
    Observable<CompanyObject> getFavoriteCompanies(@Query("page") int page);

    /**
     * Body and reply use the nested request and response types of FavoriteCompany.
     */
    @POST(prefix + "/favorite_companies")
    Observable<FavoriteCompany.FavoriteCompanyResponse> postFavoriteCompany(@Body FavoriteCompany.FavoriteCompanyRequest favoriteCompany);

    //special offers
    @GET(prefix + "/offers")
    Observable<Offers> getSpecialOffers();

    /**
     * id fills the {id} segment of the offers path.
     */
    @GET(prefix + "/offers/{id}")
    Observable<OfferObject> getSpecialOffer(@Path("id") int id);

    //problems support
    @POST(prefix + "/sendMessage")
    Observable<Message> sendSupportMessage(@Body JsonObject message);

    /**
     * GET with no parameters; whose messages come back depends on the Authorization header that
     * ApiModule adds.
     */
    @GET(prefix + "/getMessages")
    Observable<MessageObj> getSupportMessages();

    //discount
    @GET(prefix + "/discounts/{id}")
    Observable<Discount.DiscountResponse> getDiscount(@Path("id") int id);

    /**
     * The mart id is a String inserted into the path, with page and count sent as query
     * parameters.
     */
    @GET(prefix + "/marts/{id}/companies")
    Observable<CompanyObject> getShopCenterCompanies(@Path("id") String id, @Query("page") int page, @Query("count") int count);

    /**
     * company_id is a String here, so null omits it from the query.
     */
    @GET(prefix + "/discounts/")
    Observable<Discount.DiscountsListResponse> getDiscountCompany(@Query("company_id") String company_id);

    @GET(prefix + "/new-companies")
    Observable<CompanyObject> getNewCompanies(@Query("city_id") int city_id);

    /**
     * Uses the companies/new path, distinct from new-companies above, though both take only
     * city_id.
     */
    @GET(prefix + "/companies/new")
    Observable<CompanyObject> getNewCompaniesByCity(@Query("city_id") int city_id);

    /**
     * The boxed company_id may be null to list the discounts of the whole city page by page.
     */
    @GET(prefix + "/discounts")
    Observable<Discount.DiscountsListResponse> getDiscounts(@Query("company_id") Integer company_id, @Query("page") int page, @Query("city_id") int city_id);

    @GET(prefix + "/discounts")
    Observable<Discount.DiscountsListResponse> getDiscountByCity(@Query("city_id") int city_id);

    /**
     * The String and int overloads send the same query; only the String form lets a null id be
     * left out.
     */
    @GET(prefix + "/discounts")
    Observable<Discount.DiscountsListResponse> getAllDiscounts(@Query("company_id") String company_id, @Query("city_id") int city_id, @Query("count") int count);

    @GET(prefix + "/discounts")
    Observable<Discount.DiscountsListResponse> getAllDiscounts(@Query("company_id") int company_id, @Query("city_id") int city_id, @Query("count") int count);

    //Cities Places
    @POST(prefix + "/mobusers/city-by-name")
    Observable<CityPlaces> postCityByName(@Body JsonObject cityName);

    /////////// Auth Points  ///////////////////
    //Registration
    @POST(prefix + "/mobsessions/smsreg")
    Observable<JsonObject> postUserRegistrationData(@Body JsonObject sendPhone);

    @POST(prefix + "/mobsessions/regcode")
    Observable<JsonObject> postRegistrationCode(@Body JsonObject regCode);

    @POST(prefix + "/mobsessions/")
    Observable<JsonObject> postSingInData(@Body JsonObject userSingInData);

    @POST(prefix + "/mobsessions/getnewpass")
    Observable<JsonObject> postRestorePassInfo(@Body JsonObject phone);

    @POST(prefix + "/mobsessions/oauth")
    Observable<JsonObject> postSocialAuthData(@Body JsonObject socialUserData);

    /**
     * The int and String overloads both fill {id}; Retrofit converts the argument with toString
     * and URL-encodes it in the path.
     */
    @GET(prefix + "/mobsessions/{id}")
    Observable<MobileUser> getUserInfo(@Path("id") int id);

    @GET(prefix + "/mobsessions/{id}")
    Observable<MobileUser> getUserInfo(@Path("id") String id);

    //User info
    @POST(prefix + "/mobusers/update")
    Observable<UserInfo> postUserInfo(@Body JsonObject userInfo);

    @POST(prefix + "/mobusers/avatar")
    Observable<JsonObject> postUserAvatatr(@Body JsonObject userAvatar);

    @POST(prefix + "/mobusers/newphone")
    Observable<JsonObject> postNewPhone(@Body JsonObject phone);

    @POST(prefix + "/mobusers/verifyphone")
    Observable<JsonObject> postNewPhoneCode(@Body JsonObject phoneCode);

    /////////// Company Bonuses ///////////////////

    @GET(prefix + "/companyBonuses")
    Observable<CompanyBonus.BonusResponse> getUserBonus(@Query("client_id") String client_id, @Query("company_id") String company_id);

    /**
     * Adds a trailing slash to the path. Apart from that, it sends the same client_id-only query
     * as the one-argument getUserBonus and getBonus.
     */
    @GET(prefix + "/companyBonuses/")
    Observable<CompanyBonus.BonusResponse> getCompanyBonuses(@Query("client_id") String client_id);

    @GET(prefix + "/companyBonuses")
    Observable<CompanyBonus.BonusResponse> getUserBonus(@Query("client_id") String client_id);

    @GET(prefix + "/companyBonuses")
    Observable<CompanyBonus.BonusResponse> getBonus(@Query("client_id") String client_id);

    /**
     * The location is sent as a JSON body built by the caller.
     */
    @POST(prefix + "/location-bonus")
    Observable<JsonObject> postUserLocationForPCoins(@Body JsonObject location);

    //phone
    @POST(prefix + "/mobusers/contact_list")
    Observable<PhoneObj> postPhone(@Body SenderPhoneObj phoneObj);

    //PromoCode
    @POST(prefix + "/mobusers/promo")
    Observable<JsonObject> postPromoCode(@Body JsonObject promocode);

    /**
     * GET under the coupons path; company_id is a primitive and always sent.
     */
    @GET(prefix + "/coupons/partner/promo")
    Observable<JsonObject> getPromoCode(@Query("company_id") int company_id);

    //Tickets
    @GET(prefix + "/tickets")
    Observable<Tickets> getUserTicketsInDraw(@Query("user_id") String user_id, @Query("draw_id") String draw_id);

    /**
     * Without draw_id this returns the user's tickets across all draws, while getUserTicketsInDraw
     * narrows them to one draw.
     */
    @GET(prefix + "/tickets")
    Observable<Tickets> getAllUserTickets(@Query("user_id") String user_id);

    /**
     * Gson serializes the Ticket as the body, and the reply is parsed back into a Ticket.
     */
    @POST(prefix + "/tickets")
    Observable<Ticket> postTickets(@Body Ticket tickets);

    //Draws
    @GET(prefix + "/draws/{id}")
    Observable<OneDraw> getDraw(@Path("id") int draw_id);

    /**
     * Lists the draws of one city; a single draw is fetched by id through getDraw.
     */
    @GET(prefix + "/draws")
    Observable<Draws> getDraws(@Query("city_id") int city_id);

    //Qusetion
    @GET(prefix + "/user-questions")
    Observable<Question> getUserQuestions();

    @POST(prefix + "/user-questions")
    Observable<JsonObject> postUserQuestion(@Body JsonObject question);

    //Bonus
    @GET(prefix + "/bonuses/history")
    Observable<BonusObj> getBonusHistory(@Query("page") int page, @Query("count") int page_count);

    //transfer Points
    @POST(prefix + "/coins/send")
    Observable<JsonObject> sendCoins(@Body JsonObject phoneObj);

    //Analytics
    @POST(prefix + "/stat")
    Observable<Analytics> postAnalytics(@Body Analytics analytics);

    //registration check
    @POST(prefix + "/reg-check")
    Observable<JsonObject> postRegCheck(@Body JsonObject jsonObject);

    //new company
    @POST(prefix + "/new-company")
    Observable<JsonObject> postNewCompany(@Body JsonObject jsonObject);

    //propose company
    @POST(prefix + "/mobusers/propose")
    Observable<JsonObject> postOfferCompany(@Body JsonObject jsonObject);

    @POST(prefix + "/new-like")
    Observable<JsonObject> postNewLike(@Body JsonObject jsonObject);

    /**
     * Manager-namespace path outside prefix with no parameters, so the account is identified only
     * by the Authorization header.
     */
    @GET("/api/v1/manager/newpin")
    Observable<JsonObject> getNewPin();

    @GET("/api/v1/manager/pin")
    Observable<JsonObject> getCurrPin();
}
