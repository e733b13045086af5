/*
 * Declares the app's data operations, each returning an RxJava Observable that callers subscribe
 * to for the result. Reads cover discounts, companies, categories, cities, draws, bonuses, ratings
 * and support messages. Writes take a Gson JsonObject body or a typed object such as Transaction,
 * Rating or Ticket. Many reads come in overloads that differ only by parameter types, arity or
 * boxing, so the compiler picks the method from the arguments' static types.
 */
package ru.gallarex.discount.model;

import com.google.gson.JsonObject;

import rx.Observable;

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

public interface Model {

    /**
     * Returns a single DiscountResponse, while every discount list call below returns
     * DiscountsListResponse.
     */
    Observable<Discount.DiscountResponse> getDiscount(int id);

    /**
     * companyId is boxed and may be null. page and cityId are primitives and cannot be.
     */
    Observable<Discount.DiscountsListResponse> getDiscounts(Integer companyId, int page, int cityId);

    Observable<CityObj> getCities();

    Observable<Categories> getCategories(Integer cityId);

    /**
     * Same as the line above, but with an explicit sort. The one-argument form leaves the sort order
     * to the implementation.
     */
    Observable<Categories> getCategories(Integer cityId, String sort);

    Observable<CompanyObject> getCompany(int id);

    /**
     * cityId is a long here, while getAllCompanies(int) and getNewCompanies take an int. An int
     * argument widens to long.
     */
    Observable<CompanyObject> getCompanies(long cityId);

    Observable<CompanyObject> getCompaniesByName(String name,
                                          int count,
                                          long cityId);

    /**
     * Same parameter types, in the same order, as getAllCompanies(String, String, Integer, int,
     * long) further down. Only the method name tells whether the int is a page or a count.
     */
    Observable<CompanyObject> getCompanies(String name,
                                    String sort,
                                    Integer categoryId,
                                    int page,
                                    long cityId);


    /**
     * Shares its name with the three-argument long overload and the five-argument String overload.
     * One int binds here, and three numbers bind to getAllCompanies(long, int, int).
     */
    Observable<CompanyObject> getAllCompanies(int cityId);

    Observable<CompanyObject> getAllCompanies(long cityId, int page, int count);


    Observable<CompanyObject> getFavoriteCompanies();

    /**
     * Adds a page number to getFavoriteCompanies(). Neither form takes a city.
     */
    Observable<CompanyObject> getFavoriteCompanies(int page);

    /**
     * getNewCompanies and getNewCompaniesByCity have the same signature, a single int cityId, so
     * only the name separates them.
     */
    Observable<CompanyObject> getNewCompanies(int cityId);

    Observable<CompanyObject> getNewCompaniesByCity(int cityId);

    Observable<CompanyObject> getShopCenterCompanies(String mallId,
                                              int page,
                                              int count);

    Observable<Offers> getSpecialOffers();

    /**
     * Returns OfferObject, a different type from the Offers returned by getSpecialOffers.
     */
    Observable<OfferObject> getSpecialOffer(int id);


    /**
     * companyId is a String here, unlike getDiscounts, where it is a boxed Integer.
     */
    Observable<Discount.DiscountsListResponse> getDiscountCompany(String companyId);

    /**
     * cityId comes second here but last in getDiscounts. All three are int-compatible, so swapped
     * arguments still compile.
     */
    Observable<Discount.DiscountsListResponse> getAllDiscounts(int companyId, int cityId, int count);

    /**
     * Differs from the line above only by a String first argument. Passing an int there binds to
     * the int overload instead.
     */
    Observable<Discount.DiscountsListResponse> getAllDiscounts(String companyId, int cityId, int count);

    Observable<Discount.DiscountsListResponse> getDiscountByCity(int cityId);


    /**
     * Returns a raw JsonObject, so callers read fields by key with no compile-time typing.
     */
    Observable<JsonObject> getPromoCode(int id);

    Observable<JsonObject> getCompaniesTimestamp();


    Observable<CompanyObject> getAllCompanies(String name, String sort, Integer categoryId, int count, long cityId);

    /**
     * Has the same signature as getCategories(Integer), so only the name differs.
     */
    Observable<Categories> getCityCategories(Integer cityId);

    /**
     * page is a primitive here and cannot be null. The four-argument overload below has no page,
     * only a boxed count.
     */
    Observable<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, int page, Integer count, String sort);

    Observable<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, Integer count, String sort);

    Observable<Categories> getAllCategoriesNd();

    /**
     * Every method from here down to postFeedBack takes a JsonObject body and returns a
     * JsonObject. The keys a request needs are not checked by the compiler.
     */
    Observable<JsonObject> postRegCheck(JsonObject body);

    Observable<JsonObject> postNewLike(JsonObject body);

    Observable<JsonObject> postNewPhone(JsonObject body);

    Observable<JsonObject> postNewCompany(JsonObject body);

    Observable<JsonObject> postRegistrationCode(JsonObject body);

    Observable<JsonObject> postUserRegistrationData(JsonObject body);

    Observable<JsonObject> getCurrPin();

    Observable<JsonObject> getNewPin();

    Observable<JsonObject> postSocialAuthData(JsonObject body);

    Observable<JsonObject> postSingInData(JsonObject body);

    Observable<JsonObject> postNewPhoneCode(JsonObject body);

    Observable<JsonObject> postRestorePassInfo(JsonObject body);

    Observable<JsonObject> postPushToken(JsonObject body);

    Observable<JsonObject> postPromoCode(JsonObject body);

    Observable<JsonObject> sendCoins(JsonObject body);

    Observable<JsonObject> postUserAvatar(JsonObject body);

    Observable<JsonObject> postUserQuestion(JsonObject body);

    Observable<JsonObject> postFeedBack(JsonObject body);

    /**
     * postTransactionByManager, postPinCode and postQrCode all take a Transaction. Only postQrCode
     * returns a typed CouponResponse, while the other two return JsonObject.
     */
    Observable<JsonObject> postTransactionByManager(Transaction transaction);

    Observable<JsonObject> postPinCode(Transaction transaction);

    Observable<Coupon.CouponResponse> postQrCode(Transaction transaction);

    Observable<JsonObject> postUserLocationForPCoins(JsonObject body);

    /**
     * Posts a JsonObject but returns a typed UserInfo, unlike the JsonObject posts above.
     */
    Observable<UserInfo> postUserInfo(JsonObject body);

    Observable<CityPlaces> postCityByName(JsonObject body);

    /**
     * companyId and discountId are boxed and may be null.
     */
    Observable<Coupon.CouponResponse> postCoupon(String device,
                                          Integer companyId,
                                          Integer discountId);

    Observable<PhoneObj> postPhones(SenderPhoneObj phoneObj);

    /**
     * Both getUserInfo overloads return MobileUser. Passing a String binds here and an int binds
     * to the int overload.
     */
    Observable<MobileUser> getUserInfo(String userId);

    Observable<MobileUser> getUserInfo(int userId);

    Observable<JsonObject> postOfferCompany(JsonObject body);

    Observable<FavoriteCompany.FavoriteCompanyResponse> postFavoriteCompany(FavoriteCompany.FavoriteCompanyRequest request);

    /**
     * Both ids are Strings, so swapped arguments still compile.
     */
    Observable<OperationHistoryList> getOperationsHistory(String managerId,
                                                   String companyId);

    Observable<Tickets> getAllUserTickets(String userId);

    /**
     * getDraws lists draws by cityId and getDraw fetches one by id. Both take an int, and their
     * names differ by one letter.
     */
    Observable<Draws> getDraws(int cityId);

    Observable<OneDraw> getDraw(int id);

    Observable<BonusObj> getBonusHistory(int page,
                                  int count);


    /**
     * The one-argument overload below omits the company. getBonus and getCompanyBonuses take only
     * a clientId.
     */
    Observable<CompanyBonus.BonusResponse> getUserBonus(String clientId,
                                                 String companyId);

    Observable<CompanyBonus.BonusResponse> getUserBonus(String clientId);

    Observable<CompanyBonus.BonusResponse> getBonus(String clientId);

    Observable<CompanyBonus.BonusResponse> getCompanyBonuses(String clientId);

    Observable<Question> getUserQuestions();

    Observable<Tickets> getUserTicketsInDraw(String userId, String drawId);

    Observable<FaqObj> getAllFaq();

    Observable<MessageObj> getSupportMessages();

    /**
     * Returns a single Message, while getSupportMessages returns the MessageObj wrapper.
     */
    Observable<Message> sendSupportMessage(JsonObject body);

    /**
     * companyId is an int here, but a String in getDiscountCompany and getOperationsHistory.
     */
    Observable<Rating.RatingsListResponse> getRatings(int companyId);

    /**
     * Posts a typed Rating and gets a JsonObject back, while getRatings returns
     * RatingsListResponse.
     */
    Observable<JsonObject> postRating(Rating rating);

    Observable<Analytics> postAnalytics(Analytics a);

    /**
     * Returns the same Ticket type it takes. getAllUserTickets returns the Tickets collection
     * instead.
     */
    Observable<Ticket> postTickets(Ticket ticket);

}
