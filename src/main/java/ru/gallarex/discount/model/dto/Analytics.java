/*
 * Builds usage events and sends them to the backend without waiting for the result. Each public
 * post method reads the stored USER_ID preference and wraps an action code, a name and an optional
 * target id in a Stat. It puts that Stat in an Analytics envelope and hands the envelope to send,
 * which subscribes on the IO scheduler. The Context is used for the preference lookup and for
 * getting the API client.
 */
package ru.gallarex.discount.model.dto;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import rx.schedulers.Schedulers;

import ru.gallarex.discount.model.api.ApiModule;
import ru.gallarex.discount.utils.PrefsHelper;

/**
 * Envelope that is sent as the request body; the event itself sits in stat.
 */
public class Analytics {

    /**
     * Nothing in this class assigns status, so on an event built here getStatus returns null.
     */
    private String status;
    private Stat stat;

    public Analytics(Stat stat) {
        this.stat = stat;
    }

    public static void postStartAppAnalytics(Context context) {

        // userId stays 0 when the preference is missing or holds the literal text "null". Any
        // other value goes to parseInt, so it has to be a decimal integer, or a
        // NumberFormatException stops the method before send is reached.
        int userId = 0;
        if (PrefsHelper.getString2(context, "USER_ID") != null &&
                !"null".equals(PrefsHelper.getString2(context, "USER_ID"))) {
            userId = Integer.parseInt(PrefsHelper.getString2(context, "USER_ID"));
        }
        // Action code 0 with flag 0: the start event names no category or company.
        Analytics event = new Analytics(new Stat(0, "Start App", 0, "adfasdfqwerqwe", "Android",
                userId));
        send(context, event);
    }

    public static void postCategoryAnalytics(Context context, int categoryId){

        int userId = 0;
        if (PrefsHelper.getString2(context, "USER_ID") != null &&
                !"null".equals(PrefsHelper.getString2(context, "USER_ID"))) {
            userId = Integer.parseInt(PrefsHelper.getString2(context, "USER_ID"));
        }
        // Code 1, and the flag slot carries the opened category's id, so categoryId 7 is sent as
        // flag 7.
        Analytics event = new Analytics(new Stat(1, "Open Category", categoryId, "adfasdfqwerqwe", "Android",
                userId));
        send(context, event);

    }

    public static void postCouponAnalytics(Context context){

        int userId = 0;
        if (PrefsHelper.getString2(context, "USER_ID") != null &&
                !"null".equals(PrefsHelper.getString2(context, "USER_ID"))) {
            userId = Integer.parseInt(PrefsHelper.getString2(context, "USER_ID"));
        }
        // Code 3 with flag 0. The codes are not assigned in method order (0, 1, 3, 2), so check
        // the existing values before adding an action.
        Analytics event = new Analytics(new Stat(3, "Open Coupon", 0, "adfasdfqwerqwe", "Android",
                userId));
        send(context, event);

    }

    public static void postCompanyAnalytics(Context context, int companyId){

        int userId = 0;
        if (PrefsHelper.getString2(context, "USER_ID") != null &&
                !"null".equals(PrefsHelper.getString2(context, "USER_ID"))) {
            userId = Integer.parseInt(PrefsHelper.getString2(context, "USER_ID"));
        }
        // Code 2, and the flag slot carries the company id here instead of a category id.
        Analytics event = new Analytics(new Stat(2, "Open CompanyWithPlaces View", companyId, "adfasdfqwerqwe", "Android",
                userId));
        send(context, event);

    }

    /**
     * POSTs the event to /stat on the IO scheduler; nothing waits for the reply, and a failure is
     * only printed.
     */
    private static void send(Context context, Analytics event) {
        // subscribeOn runs the request on an IO thread, so a post method called on the main thread
        // returns at once. The empty success handler discards the reply value.
        ApiModule.getApiInterface(context).postAnalytics(event)
                .subscribeOn(Schedulers.io())
                .subscribe(reply -> { }, Throwable::printStackTrace);
    }

    public String getStatus() {
        return status;
    }

    /**
     * Payload of one event. The server receives the SerializedName keys, not the field names, so
     * renaming a Java field leaves the JSON unchanged, while editing an annotation changes it.
     */
    public static class Stat {

        @SerializedName("action_id")
        private int actionId;

        @SerializedName("name")
        private String actionName;

        @SerializedName("flag")
        private int flag;

        @SerializedName("device_id")
        private String deviceId;

        @SerializedName("device_type")
        private String deviceType;

        @SerializedName("iser_id")
        private int userId;

        /**
         * Positional arguments in field order. Every caller in this class passes the same fixed
         * device id and device type strings.
         */
        public Stat(int actionId, String actionName, int flag, String deviceId, String deviceType,
                    int userId) {
            this.actionId = actionId;
            this.actionName = actionName;
            this.flag = flag;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.userId = userId;
        }

        public int getActionId() {
            return actionId;
        }

        public String getActionName() {
            return actionName;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public int getFlag() {
            return flag;
        }

        public int getUserId() {
            return userId;
        }

        public void setActionId(int actionId) {
            this.actionId = actionId;
        }

        public void setActionName(String actionName) {
            this.actionName = actionName;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }
}
