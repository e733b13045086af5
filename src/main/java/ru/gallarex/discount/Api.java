package ru.gallarex.discount;

import com.google.gson.JsonObject;

import retrofit.Callback;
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
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.model.dto.offers.Offers;
import ru.gallarex.discount.model.dto.support.Message;
import ru.gallarex.discount.model.dto.support.MessageObj;

public class Api {

    public static String baseUrl = "http://my.service.example";
    public static String apiBaseUrl = "http://my.service.example";

    public static boolean isMissingImage(String imgUrl) {
        return imgUrl == null || imgUrl.contains("/images/medium/missing.png");
    }

    public static String resolveUrl(String imgUrl) {
        return apiBaseUrl + imgUrl;
    }

    public interface ApiInterface {

        //запрос после регистрации пользователя.
        @POST("/api/v1/public/mobsessions/regcode")
        void postRegistrationCode(@Body JsonObject token, Callback<JsonObject> cb);

        //запрос для авторизации пользователя
        @POST("/api/v1/public/mobsessions/")
        void postSingInData(@Body JsonObject token, Callback<JsonObject> cb);
        //запрос для регистрации пользователя
        @POST("/api/v1/public/mobsessions/smsreg")
        void postUserRegistrationData(@Body JsonObject token, Callback<JsonObject> cb);

        //запрос для авторизации пользователя через соц. сети.
        @POST("/api/v1/public/mobsessions/oauth")
        void postSocialAuthData(@Body JsonObject oauthJson, Callback<JsonObject> cb);

        //запрос для восстановления пароля
        @POST("/api/v1/public/mobsessions/getnewpass")
        void postRestorePassInfo(@Body JsonObject json, Callback<JsonObject> cb);

        //запрос для получения PIN кода авторизованным пользователем
        @GET("/api/v1/manager/pin")
        void getCurrPin(Callback<JsonObject> cb);

        //запрос для получения нового PIN кода авторизованным пользователем.
        @GET("/api/v1/manager/newpin")
        void getNewPin(Callback<JsonObject> cb);

        //запрос для отправки пина для проверки с проверкой пользователя авторизованным пользователем.
        @POST("/api/v1/public/coupons/pin")
        void postPinCode(@Body Transaction transaction, Callback<JsonObject> cb);
        //запрос для отправки местоположения пользователя для получения бонусов
        @POST("/api/v1/public/location-bonus")
        void postUserLocationForPCoins(@Body JsonObject transaction, Callback<JsonObject> cb);
        //запрос для отправки скидочного qr-кода или транзакции от кассира
        @POST("/api/v1/public/coupons")
        void postQrCode(@Body Transaction transaction, Callback<Coupon.CouponResponse> cb);

        //запрос для отправки скидочного qr-кода или транзакции от кассира
        @POST("/api/v1/public/coupons")
        void postTransactionByManager(@Body Transaction transaction, Callback<JsonObject> cb);

        //запрос для отправки статистики.
        @POST("/api/v1/public/stat")
        void postAnalytics(@Body Analytics json, Callback<Analytics> cb);

        //запрос для отправки пуш токена.
        @POST("/api/v1/public/push_tokens")
        void postPushToken(@Body JsonObject json, Callback<JsonObject> cb);

        @POST("/api/v1/public/user-questions")
        void postUserQuestion(@Body JsonObject json, Callback<JsonObject> cb);

        // update user
        @POST("/api/v1/public/mobusers/update")
        void postUserInfo(@Body UserInfo user, Callback<UserInfo> cb);

        //update user pic
        @POST("/api/v1/public/mobusers/avatar")
        void postUserAvatatr(@Body JsonObject json, Callback<JsonObject> cb);

        // update phone
        @POST("/api/v1/public/mobusers/newphone")
        void postNewPhone(@Body JsonObject json, Callback<JsonObject> cb);

        // verify phone code
        @POST("/api/v1/public/mobusers/verifyphone")
        void postNewPhoneCode(@Body JsonObject json, Callback<JsonObject> cb);

        @GET("/api/v1/public/user-questions")
        void getUserQuestions(Callback<Question> cb);

        //запрос для отправки предложения от пользователя для сотрудничества
        @POST("/api/v1/public/new-company")
        void postNewCompany(@Body JsonObject json, Callback<JsonObject> cb);

        //запрос для установки лайка
        @POST("/api/v1/public/new-like")
        void postNewLike(@Body JsonObject json, Callback<JsonObject> cb);

        //запрос для отправки отзыва о компании.
        @POST("/api/v1/public/companies/feedback")
        void postFeedBack(@Body JsonObject json, Callback<JsonObject> cb);

        //запрос для получения пользователем информации о себе.
        @GET("/api/v1/public/mobsessions/{id}")
        void getUserInfo(@Path("id") int id, Callback<MobileUser> cb);

        //запрос для получения пользователем информации о себе.
        @GET("/api/v1/public/mobsessions/{id}")
        void getUserInfo(@Path("id") String id, Callback<MobileUser> cb);

        //запрос для получения FAQ.
        @GET("/api/v1/public/faq")
        void getAllFaq(Callback<FaqObj> cb);

        //запрос для получения списка городов.
        @GET("/api/v1/public/cities")
        void getCities(Callback<CityObj> cb);

        //запрос для получения сообщений поддержки.
        @GET("/api/v1/public/getMessages")
        void getSupportMessages(Callback<MessageObj> cb);

        //запрос для отправки сообщения в поддержку.
        @POST("/api/v1/public/sendMessage")
        void sendSupportMessage(@Body JsonObject data, Callback<Message> cb);


        //запрос для получения списка акций
        @GET("/api/v1/public/discounts")
        void getAllDiscounts(@Query("company_id") int id, @Query("city_id") int city,
                             @Query("count") int count, Callback<Discount.DiscountsListResponse> cb);

        //запрос для получения розыгрыша
        @GET("/api/v1/public/draws/{id}")
        void getDraw(@Path("id") int id, Callback<OneDraw> cb);

        //запрос для получения твоего билета в акции
        @GET("/api/v1/public/tickets")
        void getUserTicketsInDraw(@Query("user_id") String user_id,
                                  @Query("draw_id") String card_id, Callback<Tickets> callback);

        //запрос для получения твоего билета в акции
        @GET("/api/v1/public/tickets")
        void getAllUserTickets(@Query("user_id") String user_id, Callback<Tickets> callback);

        @POST("/api/v1/public/tickets")
        void postTickets(@Body Ticket take, Callback<Ticket> result);

        //запрос для получения списка розыгрышей
        @GET("/api/v1/public/draws")
        void getDraws(@Query("city_id") int id, Callback<Draws> cb);

        //запрос для получения списка компаний
        @GET("/api/v1/public/companies")
        void getAllCompanies(@Query("city_id") int city, @Query("page") int page,
                             @Query("count") int count, Callback<CompanyObject> cb);

        //запрос для получения списка компаний
        @GET("/api/v1/public/marts/{id}/companies")
        void getShopCenterCompanies(@Path("id") String id, @Query("page") int page,
                                    @Query("count") int count, Callback<CompanyObject> cb);

        //запрос для получения акции
        @GET("/api/v1/public/discounts/{id}")
        void getDiscount(@Path("id") int id, Callback<Discount.DiscountResponse> cb);

        //запрос для получения списка акций по компании
        @GET("/api/v1/public/discounts/")
        void getDiscountCompany(@Query("company_id") String company_id, Callback<Discount.DiscountsListResponse> cb);

        //запрос для получения списка акций по городу
        @GET("/api/v1/public/discounts")
        void getDiscountByCity(@Query("city_id") int id, Callback<Discount.DiscountsListResponse> cb);

        //запрос для получения списка акций
        @GET("/api/v1/public/discounts")
        void getDiscounts(@Query("company_id") Integer id, @Query("page") int page,
                          @Query("city_id") int city, Callback<Discount.DiscountsListResponse> cb);

        @GET("/api/v1/public/discounts")
        void getAllDiscounts(@Query("company_id") String id, @Query("city_id") int city,
                             @Query("count") int count, Callback<Discount.DiscountsListResponse> cb);

        //запрос для получения списка новых компаний
        @GET("/api/v1/public/new-companies")
        void getNewCompanies(@Query("city_id") int city, Callback<CompanyObject> cb);

        //запрос для получения списка оценок компании
        @GET("/api/v1/public/ratings")
        void getRatings(@Query("company_id") int id, @Query("page") int page,
                        Callback<Rating.RatingsListResponse> cb);

        //запрос для отправки рейтинга компании пользователем
        @POST("/api/v1/public/ratings")
        void postRating(@Body Rating rating, Callback<JsonObject> cb);

        //запрос бонусов пользователя
        @GET("/api/v1/public/companyBonuses")
        void getBonus(@Query("client_id") String clientId,
                      Callback<CompanyBonus.BonusResponse> callback);

        //запрос бонусов пользователя
        @GET("/api/v1/public/companyBonuses/")
        void getCompanyBonuses(@Query("client_id") String clientId,
                               Callback<CompanyBonus.BonusResponse> callback);

        //запрос бонусов от компаний
        @GET("/api/v1/public/companyBonuses")
        void getUserBonus(@Query("client_id") String clientId,
                          @Query("company_id") String companyId, Callback<CompanyBonus.BonusResponse> callback);

        @GET("/api/v1/public/companyBonuses")
        void getUserBonus(@Query("client_id") String clientId,
                          Callback<CompanyBonus.BonusResponse> callback);

        //запрос для получения списка спецпредложений
        @GET("/api/v1/public/offers")
        void getSpecialDealList(Callback<Offers> callback);

        //запрос для получения купона
        @POST("/api/v1/public/coupons")
        void postCoupon(@Query("device") String TOKEN,
                        @Query("company_id") Integer companyId,
                        @Query("discount_id") Integer discountId,
                        Callback<Coupon.CouponResponse> callback);

        //запрос для получения спецпредложения
        @GET("/api/v1/public/offers/{id}")
        void getSpecialDeal(@Path("id") String dealId, Callback<OfferObject> callback);

        //запрос для отправки предложения для взаимозачета
        @POST("/api/v1/public/mobusers/propose")
        void postOfferCompany(@Body JsonObject offer, Callback<JsonObject> cb);

        //запрос для получения истории операций по компании
        @GET("/api/v1/client/coupons")
        void getOperationsHistory(@Query("manager_id") String managerId,
                                  @Query("company_id") String companyId,
                                  Callback<OperationHistoryList> callback);

        //запрос для добавнеия компании в избранное
        @POST("/api/v1/public/favorite_companies")
        void postFavoriteCompany(@Body FavoriteCompany.FavoriteCompanyRequest body,
                                 Callback<FavoriteCompany.FavoriteCompanyResponse> callback);

        //запрос для получения промо-кода для добавления его кассиру
        @GET("/api/v1/public/coupons/partner/promo")
        void getPromoCode(@Query("company_id") int companyId,
                          Callback<JsonObject> callback);

        //запрос для добавления промо-кода текущему пользователю
        @POST("/api/v1/public/mobusers/promo")
        void postPromoCode(@Body JsonObject pronoCode, Callback<JsonObject> cb);

        //запрос для получения списка категорий для текущего города
        @GET("/api/v1/public/categories?discounts=true&sort=name")
        void getCityCategories(@Query("city_id") Integer citId, Callback<Categories> callback);

        //запрос для получения истории полученных бонусов текущего пользователя
        @GET("/api/v1/public/companyBonuses/history")
        void getBonusHistory(Callback<BonusObj> callback);

        //запрос для определения города по названию
        @POST("/api/v1/public/mobusers/city-by-name")
        void postCityByName(@Body JsonObject city, Callback<CityPlaces> cb);

        @POST("/api/v1/public/coins/send")
        void sendCoins(@Body JsonObject city, Callback<JsonObject> cb);
    }
}
