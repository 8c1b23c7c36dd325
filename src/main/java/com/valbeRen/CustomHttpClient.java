/*
 * Sends blocking HTTP requests through the OkHttp client shared by SplashScreen.getClient() and
 * returns the response body as text. Each of the three methods resets the static ret to an empty
 * string and executes the call synchronously. It then reads the whole body, stores the status in
 * respStatus and sets WebviewActivity.responseError to true only for 403 or 404. OkHttp's
 * execute() blocks the caller, so these methods belong on a worker thread, as in MainActivity's
 * loginTask. When the request throws, the method returns "", and respStatus and responseError keep
 * the values from the previous request.
 */
package com.valbeRen;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valbeRen.activity.SplashScreen;
import com.valbeRen.activity.WebviewActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class CustomHttpClient {

    /**
     * The time it takes for our client to timeout
     */
    public static final int HTTP_TIMEOUT = 30 * 1000; // milliseconds

    private static final String TAG = "CustomHttpClient";
    /**
     * Shared by all three methods and by every thread that calls them, so concurrent calls can
     * overwrite each other's result before it is returned.
     */
    static String ret;
    public static int respStatus;


    /**
     * Performs an HTTP Post request to the specified url with the
     * specified parameters.
     *
     * @param url       The web address to post the request to
     * @param postParms The postString to submit to the web address
     * @return String  The response from the server
     * @throws Exception
     */

    public static String executeHttpPost(String url, String postParms) throws Exception {
        ret = "";

        try {
            // The whole caller-built string goes into one form field, so the server receives a
            // body of the form payload=<url-encoded postParms>.
            RequestBody formBody = new FormEncodingBuilder()
                    .add("payload", postParms)
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = SplashScreen.getClient().newCall(request).execute();
            // The body is read in full before the status is checked, so ret holds the text even
            // for a 403 or 404 page.
            ret = response.body().string();

            respStatus = response.code();
            // Only these two codes set the flag; a 500, for example, still sets responseError to
            // false.
            if (respStatus == 403 || respStatus == 404) {
                WebviewActivity.responseError = true;
            } else {
                WebviewActivity.responseError = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String executeHttpGet(String url) throws Exception {
        ret = "";
        try {

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = SplashScreen.getClient().newCall(request).execute();
            ret = response.body().string();

            respStatus = response.code();
            if (respStatus == 403 || respStatus == 404) {
                WebviewActivity.responseError = true;
            } else {
                WebviewActivity.responseError = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static String executeHttpPostJSON(String url, String postParms) throws Exception {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        ret = "";

        try {
            // Unlike executeHttpPost, the string is sent raw as the JSON body without form
            // encoding, and any exception, not just IOException, is logged and also sent to
            // Crashlytics.
            RequestBody body = RequestBody.create(JSON, postParms);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            Response response = SplashScreen.getClient().newCall(request).execute();
            ret = response.body().string();
            respStatus = response.code();
            if (respStatus == 403 || respStatus == 404) {
                WebviewActivity.responseError = true;
            } else {
                WebviewActivity.responseError = false;
            }

        } catch (Exception e) {
            Log.e("Http Exception", e.getMessage());
            e.printStackTrace();
            Crashlytics.log(e.toString());
        }

        return ret;
    }

}
