/*
 * Builds the Retrofit client behind ApiInterface. getApiInterface creates a new OkHttpClient on
 * each call and adds an interceptor. The interceptor stamps every request with the stored bearer
 * token, JSON headers and a language code, and logs the reply. On a 401 reply it clears the saved
 * session through exitFromAccount and opens the authentication screen. The body is read fully into
 * a string and rebuilt so Retrofit can still parse it.
 */
package ru.gallarex.discount.model.api;

import android.content.Context;
import android.content.Intent;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import ru.gallarex.discount.company.Log2;
import ru.gallarex.discount.utils.PrefsHelper;
import ru.gallarex.discount.view.activity.AcAuthentication;

public final class ApiModule {

    /**
     * Read only when getApiInterface runs, so changing it affects clients created afterwards, not
     * ones already built.
     */
    public static String baseUrl = "https://api.discount.example";
    /**
     * Constant true, so the interceptor is always added.
     */
    private static final boolean ENABLE_AUTH = true;

    private ApiModule() {

    }

    /**
     * Wipes the stored session: it nulls the token, access value and user fields, resets the city
     * to 0 and the theme id to 11, and removes the PIN entry.
     */
    private static void exitFromAccount(Context context) {

        PrefsHelper.putInt2(context, "color.theme.id", 11);
        PrefsHelper.putString2(context, "AUTH_TOKEN", null);
        PrefsHelper.putString2(context, "ACCESS", null);

        PrefsHelper.putString2(context, "USER_ID", null);
        PrefsHelper.putString2(context, "USER_NAME", null);
        PrefsHelper.putString2(context, "USER_PHONE", null);
        PrefsHelper.putString2(context, "USER_AVATAR", null);
        PrefsHelper.putString2(context, "COMPANY_ID", null);
        PrefsHelper.putInt2(context, "CITY", 0);

        PrefsHelper.remove2(context, "dev.zerooneonezero.PIN_CODE");
    }

    /**
     * The context is captured by the interceptor and used on every request to read the token and,
     * on a 401, to start the authentication activity.
     */
    public static ApiInterface getApiInterface(Context context) {

        final OkHttpClient okHttpClient = new OkHttpClient();

        if (ENABLE_AUTH) {   //add interceptor
            okHttpClient.interceptors().add((Interceptor) chain -> {

                Request request = chain.request();

                Log2.verbose("RESP", "request url: " + request.urlString());

                String language = "";

                // getDisplayLanguage names the language in the default locale itself, so only
                // English or Russian devices get "en" or "ru". A German device yields "deutsch"
                // and sends an empty lang header.
                if ("english".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
                    language = "en";
                } else if ("русский".equals(Locale.getDefault().getDisplayLanguage().toLowerCase())) {
                    language = "ru";
                }

                // The token is read per request, so one saved after sign-in is used by clients
                // built earlier.
                final String auth_token = PrefsHelper.getString2(context, "AUTH_TOKEN");

                Log2.verbose("RESP", "saved token: " + (auth_token != null ? "present" : "none"));

                //Headers
                Request newRequest = request.newBuilder()
                        .header("Authorization", "bearer "  + auth_token)
                        .header("Accept", "application/json")
                        .header("Content-Type", "application/json")
                        .header("lang", language)
                        .method(request.method(), request.body())
                        .build();

                Response response = chain.proceed(newRequest);

                //Get Response Body
                final String stringResponse = response.body().string();

                Log2.verbose("RESP", "response code = " + response.code());
                Log2.verbose("RESP", "msg: " + response.message());
                Log2.verbose("RESP", "string body: " + stringResponse);

                // Gson returns null for an empty body, and the catch turns a body that is not a
                // JSON object into a log line, so rawJson stays null in both cases.
                JsonObject rawJson = null;
                try {
                    rawJson = new Gson().fromJson(stringResponse, JsonObject.class);
                } catch (JsonParseException | ClassCastException e) {
                    Log2.verbose("RESP", "body is not a JSON object");
                }

                if (rawJson != null && !rawJson.isJsonNull() && rawJson.has("token")) {
                    Log2.verbose("RESP", "token received");
                } else {
                    Log2.verbose("RESP", "rawJson has no token field");

                }

                // The 401 response is still returned below, so the caller's Observable receives it
                // after the session has been cleared.
                if (response.code() == 401) {
                    Log2.verbose("RESP", "response code: " + response.code());
                    exitFromAccount(context);
                    context.startActivity(new Intent(AcAuthentication.createIntent(context)));
                } else {
                    Log2.verbose("RESP", "response code: " + response.code());
                    Log2.verbose("RESP", "request url: " + newRequest.urlString());
                }

                // the body was consumed above, so it is rebuilt from the read string
                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), stringResponse))
                        .build();
            });

        }

        //Timeout
        okHttpClient.setWriteTimeout( 40 , TimeUnit.SECONDS);
        // Write, read and connect each wait up to 40 seconds before failing.
        okHttpClient.setReadTimeout( 40 , TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout( 40 , TimeUnit.SECONDS);

        // The Gson converter handles both the DTO types and raw JsonObject results, and the RxJava
        // adapter lets the interface methods return Observable.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient);

        // create returns a runtime proxy that implements ApiInterface from its annotations.
        return retrofitBuilder.build().create(ApiInterface.class);
    }
}
