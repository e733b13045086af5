package ru.gallarex.discount.presenter;

import com.google.gson.JsonObject;

import g.j;

import retrofit.HttpException;

import ru.gallarex.discount.view.JsonUpdateCallback;

/**
 * Fetches either a new PIN or the current one. The two replies arrive on different callback pairs.
 */
public class PinPresenter extends BasePresenter{

    private static final String TAG = PinPresenter.class.getSimpleName();
    private JsonUpdateCallback view;

    public void loadNewPin(){
        addSubscription(model.getNewPin()
                .b(new j<JsonObject>() {
                    @Override
                    public void a(JsonObject json) {
                        // A new PIN arrives through onJson, and its errors through onError.
                        view.onJson(json);
                    }

                    @Override
                    public void a(Throwable error) {
                        if (error instanceof HttpException) {
                            view.onError((HttpException) error);
                        }
                    }

                    @Override
                    public void a() {

                    }
                }));
    }

    /**
     * Only stores the view; no injection happens here.
     */
    public void setView(JsonUpdateCallback view) {
        this.view = view;
    }

    public void loadCurrentPin(){
        addSubscription(model.getCurrPin()
                .b(new j<JsonObject>() {
                    @Override
                    public void a(JsonObject json) {
                        // The current PIN arrives through onJsonUpdate, and its errors through
                        // onUpdateError, so the view must keep the two pairs apart.
                        view.onJsonUpdate(json);
                    }

                    @Override
                    public void a(Throwable error) {
                        if (error instanceof HttpException) {
                            view.onUpdateError((HttpException) error);
                        }
                    }

                    @Override
                    public void a() {

                    }
                }));
    }
}
