/*
 * Serves as the Model by wrapping each call of the injected ApiInterface in one common thread
 * routing and handing the resulting Observable back to the caller. The constructor first has the
 * app component fill the apiInterface, ioThread and uiThread fields, then builds one shared
 * transformer. Each public method asks the matching ApiInterface method for its Observable and
 * passes it through compose with that transformer via applySchedulers. Nothing is stored or cached
 * here, so every call builds a fresh chain. Items, completion and errors from the request all
 * reach the subscriber on the UI scheduler.
 */
package ru.gallarex.discount.model;

import com.google.gson.JsonObject;

import rx.Observable;
import rx.Scheduler;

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

public class ModelImpl implements Model {

    /**
     * Source of every Observable this class returns. It is not private so the members injector in
     * this package can assign it, and it stays null until the constructor's inject call has run.
     */
    @Inject
    protected ApiInterface apiInterface;
    /**
     * Scheduler on which the request is subscribed to and later unsubscribed from. The transformer
     * lambda reads this field each time it is applied, not when the lambda is created.
     */
    @Inject
    @Named("IO_THREAD")
    Scheduler ioThread;
    /**
     * Scheduler on which each onNext, onError and onCompleted of the returned Observables is
     * delivered, because of the observeOn step in the transformer.
     */
    @Inject
    @Named("UI_THREAD")
    Scheduler uiThread;

    /**
     * Kept as a raw type so that a single instance can serve every element type. It is built once
     * in the constructor and shared by all methods; applySchedulers gives it the right generic
     * type per call.
     */
    private final Observable.Transformer schedulersTransformer;

    /**
     * Takes no arguments, so the dependencies cannot be passed in by the caller and come only from
     * the injection step below.
     */
    public ModelImpl() {
        // Has to run before anything else. Without it apiInterface stays null, and every public
        // method would throw on its first line.
        DsPlusApp.getComponent().inject(this);
        // subscribe on the IO scheduler, deliver on the UI scheduler, unsubscribe on the IO scheduler
        schedulersTransformer = obs -> ((Observable)obs)
                .subscribeOn(ioThread)
                .observeOn(uiThread)
                .unsubscribeOn(ioThread);
    }

    /**
     * Returns the shared transformer typed for the caller's T. The unchecked cast holds because
     * the chain only moves work between threads and passes each item through unchanged, so an
     * Observable<T> goes in and an Observable<T> comes out.
     */
    @SuppressWarnings("unchecked")
    private <T> Observable.Transformer<T, T> applySchedulers() {
        return (Observable.Transformer<T, T>) schedulersTransformer;
    }

    @Override
    public Observable<Categories> getAllCategoriesNd() {
        // Same shape as every method below. The ApiInterface call builds the request Observable,
        // compose attaches the thread routing, and the result goes back without being subscribed
        // here.
        return apiInterface.getAllCategoriesNd().compose(this.applySchedulers());
    }

    /**
     * This overload takes an int cityId and no paging. The next one takes a long cityId plus page
     * and count, so a call with three int arguments widens the first and selects that one.
     */
    @Override
    public Observable<CompanyObject> getAllCompanies(int cityId) {
        return apiInterface.getAllCompanies(cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getAllCompanies(long cityId, int page, int count) {
        return apiInterface.getAllCompanies(cityId, page, count).compose(this.applySchedulers());
    }

    /**
     * The overloads are picked by argument types. A String name with boxed categoryId selects this
     * server call; the int and long forms select others.
     */
    @Override
    public Observable<CompanyObject> getAllCompanies(String name, String sort, Integer categoryId, int count, long cityId) {
        return apiInterface.getAllCompanies(name, sort, categoryId, count, cityId).compose(this.applySchedulers());
    }

    /**
     * companyId is an int here and a String in the next overload. Each reaches a different
     * ApiInterface overload, chosen at compile time by the argument's static type.
     */
    @Override
    public Observable<Discount.DiscountsListResponse> getAllDiscounts(int companyId, int cityId, int count) {
        return apiInterface.getAllDiscounts(companyId, cityId, count).compose(this.applySchedulers());
    }

    @Override
    public Observable<Discount.DiscountsListResponse> getAllDiscounts(String companyId, int cityId, int count) {
        return apiInterface.getAllDiscounts(companyId, cityId, count).compose(this.applySchedulers());
    }

    @Override
    public Observable<FaqObj> getAllFaq() {
        return apiInterface.getAllFaq().compose(this.applySchedulers());
    }

    @Override
    public Observable<Tickets> getAllUserTickets(String userId) {
        return apiInterface.getAllUserTickets(userId).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyBonus.BonusResponse> getBonus(String clientId) {
        return apiInterface.getBonus(clientId).compose(this.applySchedulers());
    }

    @Override
    public Observable<BonusObj> getBonusHistory(int page, int count) {
        return apiInterface.getBonusHistory(page, count).compose(this.applySchedulers());
    }

    /**
     * cityId is a boxed Integer and is forwarded without a check, so a null reaches ApiInterface
     * as is. The next overload adds a sort string.
     */
    @Override
    public Observable<Categories> getCategories(Integer cityId) {
        return apiInterface.getCategories(cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Categories> getCategories(Integer cityId, String sort) {
        return apiInterface.getCategories(cityId, sort).compose(this.applySchedulers());
    }

    @Override
    public Observable<CityObj> getCities() {
        return apiInterface.getCities().compose(this.applySchedulers());
    }

    @Override
    public Observable<Categories> getCityCategories(Integer cityId) {
        return apiInterface.getCityCategories(cityId).compose(this.applySchedulers());
    }

    /**
     * Takes only a long cityId. The overload below adds name, sort, a nullable Integer categoryId
     * and a page, forwarded in that same order.
     */
    @Override
    public Observable<CompanyObject> getCompanies(long cityId) {
        return apiInterface.getCompanies(cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getCompanies(String name, String sort, Integer categoryId, int page, long cityId) {
        return apiInterface.getCompanies(name, sort, categoryId, page, cityId).compose(this.applySchedulers());
    }

    /**
     * cityId and categoryId are both Integer in this and the next overload and come in the same
     * order, city first. Swapped arguments still compile, so check the order at each call site.
     */
    @Override
    public Observable<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, int page, Integer count, String sort) {
        return apiInterface.getCompaniesByCategory(cityId, categoryId, page, count, sort).compose(this.applySchedulers());
    }

    /**
     * cityId comes first here and the sort last, as in the overload above. A null
     * count is passed through as is.
     */
    @Override
    public Observable<CompanyObject> getCompaniesByCategory(Integer cityId, Integer categoryId, Integer count, String sort) {
        return apiInterface.getCompaniesByCategory(cityId, categoryId, count, sort).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getCompaniesByName(String name, int count, long cityId) {
        return apiInterface.getCompaniesByName(name, count, cityId).compose(this.applySchedulers());
    }

    /**
     * The reply stays a raw JsonObject with no DTO mapping in this class, so callers read its
     * fields by name. The same holds for every other method here that returns JsonObject.
     */
    @Override
    public Observable<JsonObject> getCompaniesTimestamp() {
        return apiInterface.getCompaniesTimestamp().compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getCompany(int companyId) {
        return apiInterface.getCompany(companyId).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyBonus.BonusResponse> getCompanyBonuses(String clientId) {
        return apiInterface.getCompanyBonuses(clientId).compose(this.applySchedulers());
    }

    /**
     * getCurrPin and getNewPin take no arguments and differ only in the ApiInterface method they
     * call. Both return the raw JsonObject reply.
     */
    @Override
    public Observable<JsonObject> getCurrPin() {
        return apiInterface.getCurrPin().compose(this.applySchedulers());
    }

    @Override
    public Observable<Discount.DiscountResponse> getDiscount( int discountId ) {
        return apiInterface.getDiscount(discountId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Discount.DiscountsListResponse> getDiscountByCity( int cityId ) {
        return apiInterface.getDiscountByCity(cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Discount.DiscountsListResponse> getDiscountCompany( String companyId ) {
        return apiInterface.getDiscountCompany( companyId ).compose(this.applySchedulers());
    }

    /**
     * companyId is a boxed Integer and may be null. It is forwarded unchecked, while page and
     * cityId are primitives and cannot be null.
     */
    @Override
    public Observable<Discount.DiscountsListResponse> getDiscounts(Integer companyId, int page, int cityId) {
        return apiInterface.getDiscounts(companyId, page, cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<OneDraw> getDraw(int drawId) {
        return apiInterface.getDraw(drawId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Draws> getDraws(int cityId) {
        return apiInterface.getDraws(cityId).compose(this.applySchedulers());
    }

    /**
     * No-argument form. The overload below passes a page number instead, and both return
     * CompanyObject.
     */
    @Override
    public Observable<CompanyObject> getFavoriteCompanies() {
        return apiInterface.getFavoriteCompanies().compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getFavoriteCompanies(int page) {
        return apiInterface.getFavoriteCompanies(page).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getNewCompanies(int cityId) {
        return apiInterface.getNewCompanies(cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyObject> getNewCompaniesByCity(int cityId) {
        return apiInterface.getNewCompaniesByCity(cityId).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> getNewPin() {
        return apiInterface.getNewPin().compose(this.applySchedulers());
    }

    /**
     * The ids are sent as the given strings with no parsing, so their format must already match
     * what the server expects.
     */
    @Override
    public Observable<OperationHistoryList> getOperationsHistory(String managerId, String companyId) {
        return apiInterface.getOperationsHistory(managerId, companyId).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> getPromoCode(int companyId) {
        return apiInterface.getPromoCode(companyId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Rating.RatingsListResponse> getRatings(int companyId) {
        return apiInterface.getRatings(companyId).compose(this.applySchedulers());
    }

    /**
     * mallId is a String while page and count are ints. All three are forwarded in the order
     * received.
     */
    @Override
    public Observable<CompanyObject> getShopCenterCompanies(String mallId, int page, int count) {
        return apiInterface.getShopCenterCompanies(mallId, page, count).compose(this.applySchedulers());
    }

    @Override
    public Observable<OfferObject> getSpecialOffer(int offerId) {
        return apiInterface.getSpecialOffer(offerId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Offers> getSpecialOffers() {
        return apiInterface.getSpecialOffers().compose(this.applySchedulers());
    }

    @Override
    public Observable<MessageObj> getSupportMessages() {
        return apiInterface.getSupportMessages().compose(this.applySchedulers());
    }

    /**
     * One-argument form keyed only by clientId. The next overload also passes a String companyId,
     * and both Strings go through unchanged.
     */
    @Override
    public Observable<CompanyBonus.BonusResponse> getUserBonus(String clientId) {
        return apiInterface.getUserBonus(clientId).compose(this.applySchedulers());
    }

    @Override
    public Observable<CompanyBonus.BonusResponse> getUserBonus(String clientId, String companyId) {
        return apiInterface.getUserBonus(clientId, companyId).compose(this.applySchedulers());
    }

    /**
     * Overloads differ only in parameter type. An int looks a user up by friendId, a String by
     * userId, and both fill the same /mobsessions/{id} path.
     */
    @Override
    public Observable<MobileUser> getUserInfo(int friendId) {
        return apiInterface.getUserInfo(friendId).compose(this.applySchedulers());
    }

    @Override
    public Observable<MobileUser> getUserInfo(String userId) {
        return apiInterface.getUserInfo(userId).compose(this.applySchedulers());
    }

    @Override
    public Observable<Question> getUserQuestions() {
        return apiInterface.getUserQuestions().compose(this.applySchedulers());
    }

    /**
     * userId and drawId are both Strings, so swapped arguments still compile. Keep the order user
     * first, draw second.
     */
    @Override
    public Observable<Tickets> getUserTicketsInDraw(String userId, String drawId) {
        return apiInterface.getUserTicketsInDraw(userId, drawId).compose(this.applySchedulers());
    }

    /**
     * Request objects such as Analytics, Rating, Ticket and Transaction are passed to ApiInterface
     * as given. This class neither checks nor changes them.
     */
    @Override
    public Observable<Analytics> postAnalytics(Analytics analytics) {
        return apiInterface.postAnalytics(analytics).compose(this.applySchedulers());
    }

    @Override
    public Observable<CityPlaces> postCityByName(JsonObject name) {
        return apiInterface.postCityByName(name).compose(this.applySchedulers());
    }

    /**
     * device, companyId and discountId are forwarded in this order. Both ids are Integer, so
     * swapping them compiles without warning and a null id is passed as is.
     */
    @Override
    public Observable<Coupon.CouponResponse> postCoupon(String device, Integer companyId, Integer discountId) {
        return apiInterface.postCoupon( device, companyId, discountId).compose(this.applySchedulers());
    }

    @Override
    public Observable<FavoriteCompany.FavoriteCompanyResponse> postFavoriteCompany( FavoriteCompany.FavoriteCompanyRequest likeObject ) {
        return apiInterface.postFavoriteCompany( likeObject ).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postFeedBack(JsonObject feedBack) {
        return apiInterface.postFeedBack(feedBack).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postNewCompany(JsonObject newCompany) {
        return apiInterface.postNewCompany(newCompany).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postNewLike(JsonObject likeObject) {
        return apiInterface.postNewLike(likeObject).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postNewPhone(JsonObject newPhone) {
        return apiInterface.postNewPhone( newPhone ).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postNewPhoneCode(JsonObject userInfo) {
        return apiInterface.postNewPhoneCode(userInfo).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postOfferCompany(JsonObject jsonObject) {
        return apiInterface.postOfferCompany(jsonObject).compose(this.applySchedulers());
    }

    /**
     * The Model method postPhones calls postPhone on ApiInterface. A text search for one name will
     * not find the other.
     */
    @Override
    public Observable<PhoneObj> postPhones(SenderPhoneObj phonesObject) {
        return apiInterface.postPhone(phonesObject).compose(this.applySchedulers());
    }

    /**
     * postPinCode, postQrCode and postTransactionByManager all take a Transaction but reach three
     * different ApiInterface calls. Only postQrCode maps its reply to Coupon.CouponResponse.
     */
    @Override
    public Observable<JsonObject> postPinCode(Transaction transaction) {
        return apiInterface.postPinCode( transaction ).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postPromoCode(JsonObject promoObject) {
        return apiInterface.postPromoCode( promoObject ).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postPushToken(JsonObject name) {
        return apiInterface.postPushToken(name).compose(this.applySchedulers());
    }

    @Override
    public Observable<Coupon.CouponResponse> postQrCode(Transaction transaction) {
        return apiInterface.postQrCode( transaction).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postRating(Rating rating) {
        return apiInterface.postRating(rating).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postRegCheck(JsonObject phone) {
        return apiInterface.postRegCheck(phone).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postRegistrationCode(JsonObject newPhone) {
        return apiInterface.postRegistrationCode(newPhone).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postRestorePassInfo(JsonObject jsonObject) {
        return apiInterface.postRestorePassInfo( jsonObject ).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postSingInData(JsonObject userInfo) {
        return apiInterface.postSingInData(userInfo).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postSocialAuthData( JsonObject jsonObject ) {
        return apiInterface.postSocialAuthData( jsonObject ).compose(this.applySchedulers());
    }

    @Override
    public Observable<Ticket> postTickets(Ticket ticket) {
        return apiInterface.postTickets(ticket).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postTransactionByManager(Transaction transaction) {
        return apiInterface.postTransactionByManager(transaction).compose(this.applySchedulers());
    }

    /**
     * The JsonObject named friendId is the whole request body. It is forwarded to postUserAvatatr
     * on ApiInterface, which carries a different spelling from this method's name.
     */
    @Override
    public Observable<JsonObject> postUserAvatar(JsonObject friendId) {
        return apiInterface.postUserAvatatr(friendId).compose(this.applySchedulers());
    }

    /**
     * Unlike most of the JsonObject posts around it, the reply is typed as the UserInfo DTO
     * instead of a raw JsonObject.
     */
    @Override
    public Observable<UserInfo> postUserInfo(JsonObject userInfo) {
        return apiInterface.postUserInfo(userInfo).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postUserLocationForPCoins(JsonObject locationArray) {
        return apiInterface.postUserLocationForPCoins(locationArray).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postUserQuestion(JsonObject questionText) {
        return apiInterface.postUserQuestion(questionText).compose(this.applySchedulers());
    }

    @Override
    public Observable<JsonObject> postUserRegistrationData(JsonObject userInfo) {
        return apiInterface.postUserRegistrationData(userInfo).compose(this.applySchedulers());
    }

    /**
     * The JsonObject is passed through as built by the caller. Any shape or value checks on it are
     * left to the caller and ApiInterface.
     */
    @Override
    public Observable<JsonObject> sendCoins(JsonObject sendCoins) {
        return apiInterface.sendCoins(sendCoins).compose(this.applySchedulers());
    }

    /**
     * The reply is typed as the Message DTO, not a raw JsonObject, even though the request is a
     * plain JsonObject.
     */
    @Override
    public Observable<Message> sendSupportMessage(JsonObject message) {
        return apiInterface.sendSupportMessage(message).compose(this.applySchedulers());    }
}
