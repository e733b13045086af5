package ru.gallarex.discount.model;

import com.google.gson.JsonObject;

import g.d_2;
import g.g_2;

import javax.inject.Inject;
import javax.inject.Named;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.api.ApiInterface;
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
 * Single implementation of Model. Every method forwards its arguments unchanged to the same-named
 * ApiInterface call and passes the result through the shared schedulersTransformer, so callers get
 * the stream already routed onto the IO and UI schedulers.
 */
public class ModelImpl implements Model {

    @Inject
    protected ApiInterface apiInterface;
    @Inject
    @Named("IO_THREAD")
    g_2 ioThread;
    @Inject
    @Named("UI_THREAD")
    g_2 uiThread;

    /**
     * One transformer built once and shared by every call. It holds no per-call state, so reusing
     * it across concurrent requests needs no locking.
     */
    private final d_2.c_2 schedulersTransformer;

    /**
     * The component returned by DsPlusApp.getComponent() must exist before any ModelImpl is
     * constructed, because injection runs here rather than being left to the caller.
     */
    public ModelImpl() {
        // This must stay the first statement. apiInterface, ioThread and uiThread are null until
        // it returns, and every wrapper below dereferences apiInterface.
        DsPlusApp.getComponent().inject(this);
        // subscribe on the IO scheduler, deliver on the UI scheduler, unsubscribe on the IO scheduler
        schedulersTransformer = obs -> ((d_2)obs)
                .b(ioThread)
                .a(uiThread)
                .c(ioThread);
    }

    /**
     * Narrows the one shared raw transformer to the element type of each call site, so a new
     * transformer is not allocated per request.
     */
    @SuppressWarnings("unchecked")
    private <T> d_2.c_2<T, T> applySchedulers() {
        // The unchecked cast holds because the lambda only changes where the stream runs and never
        // reads or replaces its elements. Adding element-specific logic to schedulersTransformer
        // would break this for every caller.
        return (d_2.c_2<T, T>) schedulersTransformer;
    }

    /**
     * This is the pattern for every method below. Add nothing between the ApiInterface call and
     * applySchedulers, or that work would run outside the IO and UI scheduling set in the
     * constructor.
     */
    @Override
    public d_2<Categories> getAllCategoriesNd() {
        return apiInterface.getAllCategoriesNd().a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getAllCompanies(int page) {
        return apiInterface.getAllCompanies(page).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getAllCompanies(long offset, int currentPage, int countOnPage) {
        return apiInterface.getAllCompanies(offset, currentPage, countOnPage).a(this.applySchedulers());
    }

    /**
     * The overloads are picked by argument types. A String token with boxed pageSize selects this
     * server call; the int and long forms select others.
     */
    @Override
    public d_2<CompanyObject> getAllCompanies(String access_token, String cityId, Integer pageSize, int pageNumber, long offset) {
        return apiInterface.getAllCompanies(access_token, cityId, pageSize, pageNumber, offset).a(this.applySchedulers());
    }

    @Override
    public d_2<Discount.DiscountsListResponse> getAllDiscounts(int pageNumber, int pageSize, int offset) {
        return apiInterface.getAllDiscounts(pageNumber, pageSize, offset).a(this.applySchedulers());
    }

    @Override
    public d_2<Discount.DiscountsListResponse> getAllDiscounts(String access_token, int offset, int limit) {
        return apiInterface.getAllDiscounts(access_token, offset, limit).a(this.applySchedulers());
    }

    @Override
    public d_2<FaqObj> getAllFaq() {
        return apiInterface.getAllFaq().a(this.applySchedulers());
    }

    @Override
    public d_2<Tickets> getAllUserTickets(String access_token) {
        return apiInterface.getAllUserTickets(access_token).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyBonus.BonusResponse> getBonus(String access_token) {
        return apiInterface.getBonus(access_token).a(this.applySchedulers());
    }

    @Override
    public d_2<BonusObj> getBonusHistory(int pageNumber, int pageSize) {
        return apiInterface.getBonusHistory(pageNumber, pageSize).a(this.applySchedulers());
    }

    @Override
    public d_2<Categories> getCategories(Integer parentId) {
        return apiInterface.getCategories(parentId).a(this.applySchedulers());
    }

    @Override
    public d_2<Categories> getCategories(Integer parentId, String access_token) {
        return apiInterface.getCategories(parentId, access_token).a(this.applySchedulers());
    }

    @Override
    public d_2<CityObj> getCities() {
        return apiInterface.getCities().a(this.applySchedulers());
    }

    @Override
    public d_2<Categories> getCityCategories(Integer cityId) {
        return apiInterface.getCityCategories(cityId).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getCompanies(long offset) {
        return apiInterface.getCompanies(offset).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getCompanies(String access_token, String cityId, Integer pageSize, int pageNumber, long offset) {
        return apiInterface.getCompanies(access_token, cityId, pageSize, pageNumber, offset).a(this.applySchedulers());
    }

    /**
     * cityId and categoryId are both Integer in this and the next overload but come in opposite
     * orders. Swapped arguments still compile, so check the order at each call site.
     */
    @Override
    public d_2<CompanyObject> getCompaniesByCategory(Integer categoryId, Integer cityId, int pageSize, Integer pageNumber, String access_token) {
        return apiInterface.getCompaniesByCategory(categoryId, cityId, pageSize, pageNumber, access_token).a(this.applySchedulers());
    }

    /**
     * cityId comes first here and the search text last, the reverse of the overload above. A null
     * countOnPage is passed through as is.
     */
    @Override
    public d_2<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, Integer countOnPage, String qeryToSearch) {
        return apiInterface.getCompaniesByCategory(cityId, categoryId, countOnPage, qeryToSearch).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getCompaniesByName(String query, int pagenumber, long offset) {
        return apiInterface.getCompaniesByName(query, pagenumber, offset).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> getCompaniesTimestamp() {
        return apiInterface.getCompaniesTimestamp().a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getCompany(int companyId) {
        return apiInterface.getCompany(companyId).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyBonus.BonusResponse> getCompanyBonuses(String access_token) {
        return apiInterface.getCompanyBonuses(access_token).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> getCurrPin() {
        return apiInterface.getCurrPin().a(this.applySchedulers());
    }

    @Override
    public d_2<Discount.DiscountResponse> getDiscount( int discountId ) {
        return apiInterface.getDiscount(discountId).a(this.applySchedulers());
    }

    @Override
    public d_2<Discount.DiscountsListResponse> getDiscountByCity( int cityId ) {
        return apiInterface.getDiscountByCity(cityId).a(this.applySchedulers());
    }

    @Override
    public d_2<Discount.DiscountsListResponse> getDiscountCompany( String access_token ) {
        return apiInterface.getDiscountCompany( access_token ).a(this.applySchedulers());
    }

    @Override
    public d_2<Discount.DiscountsListResponse> getDiscounts(Integer cityId, int pageSize, int offset) {
        return apiInterface.getDiscounts(cityId, pageSize, offset).a(this.applySchedulers());
    }

    @Override
    public d_2<OneDraw> getDraw(int drawId) {
        return apiInterface.getDraw(drawId).a(this.applySchedulers());
    }

    @Override
    public d_2<Draws> getDraws(int cityId) {
        return apiInterface.getDraws(cityId).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getFavoriteCompanies() {
        return apiInterface.getFavoriteCompanies().a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getFavoriteCompanies(int page) {
        return apiInterface.getFavoriteCompanies(page).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getNewCompanies(int p) {
        return apiInterface.getNewCompanies(p).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getNewCompaniesByCity(int cityId) {
        return apiInterface.getNewCompaniesByCity(cityId).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> getNewPin() {
        return apiInterface.getNewPin().a(this.applySchedulers());
    }

    /**
     * The dates are sent as the given strings with no parsing, so their format must already match
     * what the server expects.
     */
    @Override
    public d_2<OperationHistoryList> getOperationsHistory(String dateFrom, String dateTo) {
        return apiInterface.getOperationsHistory(dateFrom, dateTo).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> getPromoCode(int companyId) {
        return apiInterface.getPromoCode(companyId).a(this.applySchedulers());
    }

    @Override
    public d_2<Rating.RatingsListResponse> getRatings(int companyId) {
        return apiInterface.getRatings(companyId).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyObject> getShopCenterCompanies(String access_token, int offset, int limit) {
        return apiInterface.getShopCenterCompanies(access_token, offset, limit).a(this.applySchedulers());
    }

    @Override
    public d_2<OfferObject> getSpecialOffer(int offerId) {
        return apiInterface.getSpecialOffer(offerId).a(this.applySchedulers());
    }

    @Override
    public d_2<Offers> getSpecialOffers() {
        return apiInterface.getSpecialOffers().a(this.applySchedulers());
    }

    @Override
    public d_2<MessageObj> getSupportMessages() {
        return apiInterface.getSupportMessages().a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyBonus.BonusResponse> getUserBonus(String access_token) {
        return apiInterface.getUserBonus(access_token).a(this.applySchedulers());
    }

    @Override
    public d_2<CompanyBonus.BonusResponse> getUserBonus(String access_token, String company_id) {
        return apiInterface.getUserBonus(access_token, company_id).a(this.applySchedulers());
    }

    /**
     * Overloads differ only in parameter type. An int looks a user up by friendId, a String by
     * access token, so passing a numeric id as a String picks the token form.
     */
    @Override
    public d_2<MobileUser> getUserInfo(int friendId) {
        return apiInterface.getUserInfo(friendId).a(this.applySchedulers());
    }

    @Override
    public d_2<MobileUser> getUserInfo(String access_token) {
        return apiInterface.getUserInfo(access_token).a(this.applySchedulers());
    }

    @Override
    public d_2<Question> getUserQuestions() {
        return apiInterface.getUserQuestions().a(this.applySchedulers());
    }

    @Override
    public d_2<Tickets> getUserTicketsInDraw(String access_token, String draw_id) {
        return apiInterface.getUserTicketsInDraw(access_token, draw_id).a(this.applySchedulers());
    }

    @Override
    public d_2<Analytics> postAnalytics(Analytics analytics) {
        return apiInterface.postAnalytics(analytics).a(this.applySchedulers());
    }

    @Override
    public d_2<CityPlaces> postCityByName(JsonObject name) {
        return apiInterface.postCityByName(name).a(this.applySchedulers());
    }

    @Override
    public d_2<Coupon.CouponResponse> postCoupon(String access_token, Integer companyId, Integer price) {
        return apiInterface.postCoupon( access_token, companyId, price).a(this.applySchedulers());
    }

    @Override
    public d_2<FavoriteCompany.FavoriteCompanyResponse> postFavoriteCompany( FavoriteCompany.FavoriteCompanyRequest likeObject ) {
        return apiInterface.postFavoriteCompany( likeObject ).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postFeedBack(JsonObject feedBack) {
        return apiInterface.postFeedBack(feedBack).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postNewCompany(JsonObject newCompany) {
        return apiInterface.postNewCompany(newCompany).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postNewLike(JsonObject likeObject) {
        return apiInterface.postNewLike(likeObject).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postNewPhone(JsonObject newPhone) {
        return apiInterface.postNewPhone( newPhone ).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postNewPhoneCode(JsonObject userInfo) {
        return apiInterface.postNewPhoneCode(userInfo).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postOfferCompany(JsonObject jsonObject) {
        return apiInterface.postOfferCompany(jsonObject).a(this.applySchedulers());
    }

    /**
     * The Model name is plural but it forwards to ApiInterface.postPhone. Renaming either side
     * means updating this mapping.
     */
    @Override
    public d_2<PhoneObj> postPhones(SenderPhoneObj phonesObject) {
        return apiInterface.postPhone(phonesObject).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postPinCode(Transaction transaction) {
        return apiInterface.postPinCode( transaction ).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postPromoCode(JsonObject promoObject) {
        return apiInterface.postPromoCode( promoObject ).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postPushToken(JsonObject name) {
        return apiInterface.postPushToken(name).a(this.applySchedulers());
    }

    @Override
    public d_2<Coupon.CouponResponse> postQrCode(Transaction transaction) {
        return apiInterface.postQrCode( transaction).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postRating(Rating rating) {
        return apiInterface.postRating(rating).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postRegCheck(JsonObject phone) {
        return apiInterface.postRegCheck(phone).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postRegistrationCode(JsonObject newPhone) {
        return apiInterface.postRegistrationCode(newPhone).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postRestorePassInfo(JsonObject jsonObject) {
        return apiInterface.postRestorePassInfo( jsonObject ).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postSingInData(JsonObject userInfo) {
        return apiInterface.postSingInData(userInfo).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postSocialAuthData( JsonObject jsonObject ) {
        return apiInterface.postSocialAuthData( jsonObject ).a(this.applySchedulers());
    }

    @Override
    public d_2<Ticket> postTickets(Ticket ticket) {
        return apiInterface.postTickets(ticket).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postTransactionByManager(Transaction transaction) {
        return apiInterface.postTransactionByManager(transaction).a(this.applySchedulers());
    }

    /**
     * It forwards to ApiInterface.postUserAvatatr, spelled that way, and the JsonObject is passed
     * through whole whatever the parameter is named.
     */
    @Override
    public d_2<JsonObject> postUserAvatar(JsonObject friendId) {
        return apiInterface.postUserAvatatr(friendId).a(this.applySchedulers());
    }

    @Override
    public d_2<UserInfo> postUserInfo(JsonObject userInfo) {
        return apiInterface.postUserInfo(userInfo).a(this.applySchedulers());
    }

    /**
     * The location payload is forwarded unchanged. Any shaping of the array must be done by the
     * caller before this point.
     */
    @Override
    public d_2<JsonObject> postUserLocationForPCoins(JsonObject locationArray) {
        return apiInterface.postUserLocationForPCoins(locationArray).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postUserQuestion(JsonObject questionText) {
        return apiInterface.postUserQuestion(questionText).a(this.applySchedulers());
    }

    @Override
    public d_2<JsonObject> postUserRegistrationData(JsonObject userInfo) {
        return apiInterface.postUserRegistrationData(userInfo).a(this.applySchedulers());
    }

    /**
     * The same scheduling applies here as for reads. The result, including any server-side
     * refusal, is delivered on uiThread.
     */
    @Override
    public d_2<JsonObject> sendCoins(JsonObject sendCoins) {
        return apiInterface.sendCoins(sendCoins).a(this.applySchedulers());
    }

    @Override
    public d_2<Message> sendSupportMessage(JsonObject message) {
        return apiInterface.sendSupportMessage(message).a(this.applySchedulers());    }
}
