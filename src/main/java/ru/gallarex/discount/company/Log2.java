/*
 * Static logging calls that take a tag and a message, each returning 0. The short names d, e,
 * logVerbose and logError delegate to debug, error, verbose and error.
 */
package ru.gallarex.discount.company;

public final class Log2 {

    public static int info(String TAG, String msg) {

        return 0;
    }

    public static int warn(String TAG, String msg) {

        return 0;
    }

    public static int error(String TAG, String msg) {

        return 0;
    }

    /**
     * CompanyHoursHelper calls this when building an open status throws, passing along the caught
     * exception.
     */
    public static int logException(String TAG, String msg, Throwable e) {

        return 0;
    }

    public static int debug(String TAG, String msg) {

        return 0;
    }

    public static int verbose(String TAG, String msg) {

        return 0;
    }

    public static int d(String TAG, String msg) {
        return debug(TAG, msg);
    }

    public static int e(String TAG, String msg) {
        return error(TAG, msg);
    }

    public static int logVerbose(String TAG, String msg) {
        return verbose(TAG, msg);
    }

    public static int logError(String TAG, String msg) {
        return error(TAG, msg);
    }
}
