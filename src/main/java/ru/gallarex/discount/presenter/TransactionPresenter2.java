/*
 * Issues offer, bonus, promo-code, pin-code, location and feedback requests for one
 * OfferBonusCallback. Each method builds or forwards a request body, starts one model call and
 * hands the subscription to addSubscription. Each emitted value and each HttpException goes to a
 * fixed pair of view methods; failures of other types are not reported. setView runs the
 * component's inject and stores the view, and must be called before any request because every
 * callback reads view. Each request has its own success and error methods, so changing one handler
 * means checking which request feeds it.
 */
package ru.gallarex.discount.presenter;

import android.location.Location;

import com.google.gson.JsonObject;

import rx.Subscriber;

import retrofit.HttpException;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.model.dto.CompanyBonus;
import ru.gallarex.discount.model.dto.Transaction;
import ru.gallarex.discount.model.dto.offers.OfferObject;
import ru.gallarex.discount.view.OfferBonusCallback;

public class TransactionPresenter2 extends BasePresenter {

    private static final String TAG = TransactionPresenter2.class.getSimpleName();

    private OfferBonusCallback view;

    /**
     * Builds a body from the location's coordinates as numbers, the device id string and the
     * company id as a number. For example, latitude 55.75, longitude 37.62, device "d1" and
     * company 7 give {"lat":55.75,"lon":37.62,"device_id":"d1","company_id":7}. location must not
     * be null, because getLatitude is called on it before any request starts.
     */
    public void sendUserLocation(Location location, String deviceId, int companyId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("lat", location.getLatitude());
        jsonObject.addProperty("lon", location.getLongitude());
        jsonObject.addProperty("device_id", deviceId);
        jsonObject.addProperty("company_id", companyId);
        addSubscription(model.postUserLocationForPCoins(jsonObject)
                            .subscribe(new Subscriber<JsonObject>() {
                                @Override
                                public void onError(Throwable throwable) {
                                    // HttpException failures go to onDeleteError, and the reply
                                    // JSON goes to onJsonCreate.
                                    if (throwable instanceof HttpException) {
                                        view.onDeleteError((HttpException) throwable);
                                    }
                                }

                                @Override
                                public void onNext(JsonObject jsonObject) {
                                    view.onJsonCreate(jsonObject);
                                }

                                @Override
                                public void onCompleted() {

                                }
                            }));
    }

    /**
     * The feedback JSON is forwarded unchanged; replies go to onJsonRefresh and HttpException
     * failures to onOfferError.
     */
    public void sendFeedback(JsonObject js) {
        addSubscription(model.postFeedBack(js).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onOfferError((HttpException) throwable);
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                view.onJsonRefresh(jsonObject);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    public void setView(OfferBonusCallback view) {
        DsPlusApp.getComponent().inject(this);
        this.view = view;
    }

    /**
     * Fetches the special offer for id; each OfferObject goes to onOffer and HttpException
     * failures to onCouponError.
     */
    public void loadSpecialOffer(int id) {
        addSubscription(model.getSpecialOffer(id)
                .subscribe(new Subscriber<OfferObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onCouponError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(OfferObject offerObject) {
                        view.onOffer(offerObject);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * Both ids are passed as Strings, client first and then company; each BonusResponse goes to
     * onBonus and HttpException failures to onBonusError.
     */
    public void loadUserBonus(String clientId, String companyId) {
        addSubscription(model.getUserBonus(clientId, companyId)
                .subscribe(new Subscriber<CompanyBonus.BonusResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onBonusError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(CompanyBonus.BonusResponse bonusResponse) {
                        view.onBonus(bonusResponse);
                    }

                    @Override
                    public void onCompleted() {
                    }
                }));
    }

    /**
     * Requests a promo code for partnerId; the raw reply JSON goes to onJson and HttpException
     * failures to onUpdateError.
     */
    public void loadPromoCode(int partnerId) {
        addSubscription(model.getPromoCode(partnerId)
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof HttpException) {
                            view.onUpdateError((HttpException) throwable);
                        }
                    }

                    @Override
                    public void onNext(JsonObject answer) {
                        view.onJson(answer);
                    }

                    @Override
                    public void onCompleted() {
                    }
                }));
    }

    /**
     * Sends the Transaction object through postPinCode; replies go to onJsonUpdate and
     * HttpException failures to onCreateError.
     */
    public void sendPinCode(Transaction pinCode) {
        addSubscription(model.postPinCode(pinCode).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onCreateError((HttpException) throwable);
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                view.onJsonUpdate(jsonObject);
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    /**
     * Posts the transaction through postTransactionByManager; replies go to onJsonDelete and
     * HttpException failures to onRefreshError.
     */
    public void sendTransactionByManager(Transaction transaction) {
        addSubscription(model.postTransactionByManager(transaction).subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onError(Throwable throwable) {
                if (throwable instanceof HttpException) {
                    view.onRefreshError((HttpException) throwable);
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                view.onJsonDelete(jsonObject);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

}
