package ru.gallarex.discount.model;

import com.google.gson.JsonObject;

import g.d_2;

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
 * Each method fixes only the arguments and response type of one call. The implementation decides
 * how the call is made.
 */
public interface Model {

    d_2<Discount.DiscountResponse> getDiscount(int id);

    /**
     * cityId is boxed and may be null. page and take are primitives and cannot be.
     */
    d_2<Discount.DiscountsListResponse> getDiscounts(Integer cityId, int page, int take);

    d_2<CityObj> getCities();

    d_2<Categories> getCategories(Integer cityId);

    /**
     * Same as the line above, but with an explicit lang. The one-argument form leaves the language
     * to the implementation.
     */
    d_2<Categories> getCategories(Integer cityId, String lang);

    d_2<CompanyObject> getCompany(int id);

    d_2<CompanyObject> getCompanies(long lastUpdate);

    d_2<CompanyObject> getCompaniesByName(String query,
                                          int page,
                                          long lastUpdate);

    d_2<CompanyObject> getCompanies(String city,
                                    String query,
                                    Integer categoryId,
                                    int page,
                                    long lastUpdate);


    d_2<CompanyObject> getAllCompanies(int page);

    d_2<CompanyObject> getAllCompanies(long catId, int page, int timestamp);


    d_2<CompanyObject> getFavoriteCompanies();

    d_2<CompanyObject> getFavoriteCompanies(int page);

    d_2<CompanyObject> getNewCompanies(int page);

    d_2<CompanyObject> getNewCompaniesByCity(int cityId);

    d_2<CompanyObject> getShopCenterCompanies(String locale,
                                              int mallId,
                                              int page);

    d_2<Offers> getSpecialOffers();

    d_2<OfferObject> getSpecialOffer(int id);


    d_2<Discount.DiscountsListResponse> getDiscountCompany(String companyId);

    /**
     * cityId comes last here but first in getDiscounts. All three are int-compatible, so swapped
     * arguments still compile.
     */
    d_2<Discount.DiscountsListResponse> getAllDiscounts(int page, int take, int cityId);

    /**
     * Differs from the line above only by a String first argument. Passing an int there binds to
     * the city overload instead.
     */
    d_2<Discount.DiscountsListResponse> getAllDiscounts(String query, int page, int take);

    d_2<Discount.DiscountsListResponse> getDiscountByCity(int cityId);


    d_2<JsonObject> getPromoCode(int id);

    d_2<JsonObject> getCompaniesTimestamp();


    d_2<CompanyObject> getAllCompanies(String cityId, String query, Integer categoryId, int page, long lastUpdate);

    d_2<Categories> getCityCategories(Integer cityId);

    /**
     * page is a primitive here but boxed in the four-argument overload below, so only that one
     * accepts a null page.
     */
    d_2<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, int page, Integer pageSize, String query);

    d_2<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, Integer page, String query);

    d_2<Categories> getAllCategoriesNd();

    d_2<JsonObject> postRegCheck(JsonObject body);

    d_2<JsonObject> postNewLike(JsonObject body);

    d_2<JsonObject> postNewPhone(JsonObject body);

    d_2<JsonObject> postNewCompany(JsonObject body);

    d_2<JsonObject> postRegistrationCode(JsonObject body);

    d_2<JsonObject> postUserRegistrationData(JsonObject body);

    d_2<JsonObject> getCurrPin();

    d_2<JsonObject> getNewPin();

    d_2<JsonObject> postSocialAuthData(JsonObject body);

    d_2<JsonObject> postSingInData(JsonObject body);

    d_2<JsonObject> postNewPhoneCode(JsonObject body);

    d_2<JsonObject> postRestorePassInfo(JsonObject body);

    d_2<JsonObject> postPushToken(JsonObject body);

    d_2<JsonObject> postPromoCode(JsonObject body);

    d_2<JsonObject> sendCoins(JsonObject body);

    d_2<JsonObject> postUserAvatar(JsonObject body);

    d_2<JsonObject> postUserQuestion(JsonObject body);

    d_2<JsonObject> postFeedBack(JsonObject body);

    /**
     * These three calls all take a Transaction. Only postQrCode returns a typed coupon response;
     * the other two return raw JSON.
     */
    d_2<JsonObject> postTransactionByManager(Transaction transaction);

    d_2<JsonObject> postPinCode(Transaction transaction);

    d_2<Coupon.CouponResponse> postQrCode(Transaction transaction);

    d_2<JsonObject> postUserLocationForPCoins(JsonObject body);

    d_2<UserInfo> postUserInfo(JsonObject body);

    d_2<CityPlaces> postCityByName(JsonObject body);

    /**
     * companyId and cinema are boxed and may be null.
     */
    d_2<Coupon.CouponResponse> postCoupon(String code,
                                          Integer companyId,
                                          Integer cinema);

    d_2<PhoneObj> postPhones(SenderPhoneObj phoneObj);

    /**
     * The String and int overloads are chosen by the id's static type, so the same user id as a
     * String or an int reaches different methods.
     */
    d_2<MobileUser> getUserInfo(String userId);

    d_2<MobileUser> getUserInfo(int userId);

    d_2<JsonObject> postOfferCompany(JsonObject body);

    d_2<FavoriteCompany.FavoriteCompanyResponse> postFavoriteCompany(FavoriteCompany.FavoriteCompanyRequest request);

    d_2<OperationHistoryList> getOperationsHistory(String userId,
                                                   String dateFrom);

    d_2<Tickets> getAllUserTickets(String apiKey);

    d_2<Draws> getDraws(int alone);

    d_2<OneDraw> getDraw(int id);

    d_2<BonusObj> getBonusHistory(int userId,
                                  int companyId);


    /**
     * The one-argument overload below omits the company. getBonus and getCompanyBonuses take only
     * a companyId.
     */
    d_2<CompanyBonus.BonusResponse> getUserBonus(String userId,
                                                 String companyId);

    d_2<CompanyBonus.BonusResponse> getUserBonus(String userId);

    d_2<CompanyBonus.BonusResponse> getBonus(String companyId);

    d_2<CompanyBonus.BonusResponse> getCompanyBonuses(String companyId);

    d_2<Question> getUserQuestions();

    d_2<Tickets> getUserTicketsInDraw(String drawId, String transId);

    d_2<FaqObj> getAllFaq();

    d_2<MessageObj> getSupportMessages();

    d_2<Message> sendSupportMessage(JsonObject body);

    d_2<Rating.RatingsListResponse> getRatings(int companyId);

    d_2<JsonObject> postRating(Rating rating);

    d_2<Analytics> postAnalytics(Analytics a);

    d_2<Ticket> postTickets(Ticket ticket);

}
