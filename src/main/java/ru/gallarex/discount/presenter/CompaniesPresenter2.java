/*
 * Keeps a local company database in step with the server for the city-places screen, and resolves
 * a city by name. checkCompaniesTimestamp compares the server timestamp with the one stored in
 * preferences. When the server's is newer, it clears the DAO and starts loadCompanies at page 1
 * with 50 per page. loadCompanies inserts each page into the DAO and into an in-memory list, then
 * requests the next page until a page comes back shorter than the limit, and at that point it
 * stores the pending timestamp. attachView must run first, since it opens the DAO and sets the
 * view that every callback uses.
 */
package ru.gallarex.discount.presenter;

import android.content.Context;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import rx.Subscriber;

import ru.gallarex.discount.DsPlusApp;
import ru.gallarex.discount.database.CompanyDao;
import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.model.dto.city_places.CityPlaces;
import ru.gallarex.discount.model.dto.company.Company;
import ru.gallarex.discount.model.dto.company.CompanyObject;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.CityPlacesView;

public class CompaniesPresenter2 extends BasePresenter {
    private static final String tag = CompaniesPresenter2.class.getSimpleName();

    private CityPlacesView view;
    private CompanyDao companyDao;
    /**
     * Every page received by loadCompanies is appended here, in page order.
     */
    private List<Company> companies = new ArrayList<>();
    /**
     * Set only when a reload starts and reset to null once its timestamp is saved, so a non-null
     * value means a reload is still waiting for its last page.
     */
    private Context timeStampContext;
    /**
     * Server timestamp to store after the last page; it only matters while timeStampContext is
     * non-null.
     */
    private long pendingTimeStamp;

    /**
     * Fetches one page, and onNext chains the next one by calling this method again with page + 1,
     * each as a separate tracked subscription; onStop clears them all and ends the chain.
     */
    public void loadCompanies(long cityId, int page, int limit) {
        Log2.verbose(tag, "start onLoadCompanies");
        addSubscription(model.getAllCompanies(cityId, page, limit)
                .subscribe(new Subscriber<CompanyObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The catch guards only the logging call; the view is told to hide loading
                        // but gets no error.
                        try {
                            Log2.verbose(tag, Arrays.toString(e.getStackTrace()));
                        } catch (Exception s) {
                            Log2.verbose(tag, Arrays.toString(s.getStackTrace()));
                        }
                        view.hideLoading();
                    }

                    @Override
                    public void onNext(CompanyObject companyObject) {
                        Log2.error(tag, String.valueOf(companies.size()));
                        Log2.error(tag, String.valueOf(companyObject.getCompanies().size()));
                        Log2.verbose(tag, "Start inserting companies: " + Calendar.getInstance().getTime());
                        // Pages are written as they arrive, so an interrupted chain leaves the
                        // earlier pages stored while the timestamp stays unsaved, and the next
                        // check clears and reloads again.
                        companyDao.insertAll(companyObject.getCompanies());
                        Log2.verbose(tag, "Stop inserting companies: " + Calendar.getInstance().getTime());
                        Log2.error(tag, "inserted: " + String.valueOf(companyDao.findAll().size()));
                        companies.addAll(companyObject.getCompanies());

                        // A page shorter than the limit is the last one
                        if (companyObject.getCompanies().size() < limit) {
                            Log2.verbose(tag, "SAVE TO DB");
                            // Example with limit 50 and 120 companies: pages 1 and 2 hold 50 each
                            // and chain onward, and page 3 holds 20 and ends the chain. With
                            // exactly 100, page 3 is still requested, and it ends the chain only
                            // when it returns fewer than 50.
                            view.onScroll(companyObject.getMeta().getTotal(), limit);
                            // Only a reload started by checkCompaniesTimestamp stores a timestamp;
                            // nulling the context makes later chains skip the write.
                            if (timeStampContext != null) {
                                PrefsHelper.putLong2(timeStampContext, "dev.zerooneonezero.COMP_PLACE_TIME_STAMP", pendingTimeStamp);
                                timeStampContext = null;
                            }
                            view.showLoading();
                        } else {
                            Log2.verbose(tag, "LOAD MORE: " + (page + 1));
                            view.onScroll(companyObject.getMeta().getTotal(), limit);
                            loadCompanies(cityId, page + 1, limit);
                        }
                    }
                }));
    }

    /**
     * When no reload is needed the stored timestamp is overwritten with the server value at once;
     * after a reload it is written once the last page has been loaded. The cityId argument, not the
     * server value, is what loadCompanies sends.
     */
    public void checkCompaniesTimestamp(final Context context, final long cityId) {
        addSubscription(model.getCompaniesTimestamp()
                .subscribe(new Subscriber<JsonObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(JsonObject stamp) {
                        // If the reply has no timestamp field, Gson's get returns null and this
                        // line throws.
                        long currentTimeStamp = stamp.get("timestamp").getAsLong();
                        // Reload all companies only when the server data is newer than the stored copy
                        if (currentTimeStamp > PrefsHelper.getLong2(context, "dev.zerooneonezero.COMP_PLACE_TIME_STAMP")) {
                            Log2.error(tag, "last: " + String.valueOf(companyDao.findAll().size()));
                            // The table is emptied before the first page is requested, so the
                            // reload starts from an empty store.
                            companyDao.clear();
                            Log2.error(tag, "deleted: " + String.valueOf(companyDao.findAll().size()));
                            pendingTimeStamp = currentTimeStamp;
                            // Keeping the application context rather than the caller's avoids
                            // holding on to an activity until the last page arrives.
                            timeStampContext = context.getApplicationContext();
                            // Page 1 with 50 per page; onNext in loadCompanies carries on from
                            // there.
                            loadCompanies(cityId, 1, 50);
                        } else {
                            view.hideLoading();
                            PrefsHelper.putLong2(context, "dev.zerooneonezero.COMP_PLACE_TIME_STAMP", currentTimeStamp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            Log2.verbose(tag, Arrays.toString(e.getStackTrace()));
                        } catch (Exception s) {
                            Log2.verbose(tag, Arrays.toString(s.getStackTrace()));
                        }
                        view.hideLoading();
                    }
                })
        );
    }


    /**
     * The arguments map to the request keys as cityName to city_name, secondaryText to secondary_name and
     * placeId to google_place_id.
     */
    public void loadCity(String cityName, String secondaryText, String placeId) {
        // Gson's addProperty stores a null argument as a JSON null, so the key is still sent.
        JsonObject city = new JsonObject();
        city.addProperty("city_name", cityName);
        city.addProperty("secondary_name", secondaryText);
        city.addProperty("google_place_id", placeId);

        addSubscription(model.postCityByName(city)
                .subscribe(new Subscriber<CityPlaces>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; no view method runs.
                        try {
                            Log2.verbose(tag, Arrays.toString(e.getStackTrace()));
                        } catch (Exception s) {
                            Log2.verbose(tag, Arrays.toString(s.getStackTrace()));
                        }
                    }

                    @Override
                    public void onNext(CityPlaces cityPlaces) {
                        view.onCityPlaces(cityPlaces);
                    }
                }));
    }

    public void attachView(CityPlacesView view, Context context) {
        // Re-runs the component's injection on this presenter before the DAO and view are set up.
        DsPlusApp.getComponent().inject(this);
        // A new DAO is created and opened on each attach; a load started before the first attach
        // finds companyDao null.
        companyDao = new CompanyDao(context);
        companyDao.open();
        this.view = view;
    }

    @Override
    public void onStop() {
        // super.onStop clears all tracked requests, including a page chain still in progress.
        super.onStop();
        Log2.verbose(tag, "city presenter on stop");
    }
}
