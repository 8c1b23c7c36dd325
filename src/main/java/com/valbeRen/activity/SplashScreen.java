/*
 * Launch screen that waits until a server answers, then routes to login or the web view. onCreate
 * fills the static activity, context, prefs and editor that other classes read through the
 * getters, then starts checkServerTask. That task repeats a TCP connect to the second entry of
 * R.array.url, waiting two seconds between failures, until one succeeds. It then saves the entry
 * as "currentServer" and opens WebviewActivity when "flag" is "1", otherwise MainActivity.
 * getClient lazily builds the single OkHttpClient that CustomHttpClient uses, with cookies routed
 * through WebkitCookieManagerProxy.
 */
package com.valbeRen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valbeRen.R;
import com.valbeRen.WebkitCookieManagerProxy;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class SplashScreen extends AppCompatActivity {
    /**
     * Pause in milliseconds between failed reachability probes.
     */
    private static int SPLASH_TIME_OUT = 2000;

    private static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static Activity activity;
    public static Context context;
    /**
     * Set in onCreate; getPref and getEditor return null if called before this activity has been
     * created.
     */
    public static SharedPreferences pref;

    public static SharedPreferences.Editor editor;

    public static OkHttpClient OkHTTPClient;
    public static WebkitCookieManagerProxy coreCookieManager;

    /**
     * Stays empty until a probe succeeds, and stays empty if doInBackground throws.
     */
    public static String currentServer = "";

    public static String getCurrentServer() {
        return currentServer;
    }

    public static SharedPreferences getPref() {
        return pref;
    }

    public static SharedPreferences.Editor getEditor() {
        return editor;
    }

    public static String TAG = "SplashScreen";

    public static String response;

    /**
     * Tests only that a TCP connection opens to port 80 of the URL's host; no HTTP request is
     * sent. It runs on checkServerTask's worker thread.
     */
    public boolean checkServer(String server) {
        boolean connected = false;

        try {
            URL url = new URL(server);
            // DNS lookup blocks here; an unresolvable host returns false without a toast, as does
            // a malformed URL.
            InetAddress address = InetAddress.getByName(url.getHost());
            int port = 80;

            SocketAddress sockaddr = new InetSocketAddress(address, port);

            Socket socket = new Socket();
            int timeoutMs = 5000; // 5 seconds
            // A refused connection or no answer within 5000 ms throws IOException, so each such
            // failed attempt shows a toast.
            socket.connect(sockaddr, timeoutMs);
            socket.close();
            connected = true;
        } catch (UnknownHostException e) {
            // unresolved
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The toast must be posted to the UI thread because this method runs on the
            // AsyncTask's worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(pref.getString("language", "0").equals("0") ? R.string.internet_connectivity_check : R.string.internet_connectivity_check_esp), Toast.LENGTH_SHORT).show();
                }
            });

            // can't connect
        }
        return connected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        activity = this;
        pref = context.getSharedPreferences("DataStore", MODE_PRIVATE);
        editor = pref.edit();
        setStatusBarColor();

        new checkServerTask().execute();

    }

    public void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorNavigationDark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Created on first call and reused afterwards. The cookie proxy is installed both as the
     * JVM-wide default CookieHandler and on the OkHttp client, so both see the same cookies.
     */
    public static OkHttpClient getClient() {
        if (OkHTTPClient == null) {
            OkHTTPClient = new OkHttpClient();

            coreCookieManager = new WebkitCookieManagerProxy(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(coreCookieManager);
            OkHTTPClient.setCookieHandler(coreCookieManager);
        }
        return OkHTTPClient;

    }

    public class checkServerTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String urlArray[] = getResources().getStringArray(R.array.url);
                // Only index 1 of the array is probed, and the loop has no retry limit. For an
                // unreachable host, each cycle takes up to 5 s of connect timeout plus the 2 s
                // sleep, about 7 s, and routing waits until a probe succeeds.
                while (!checkServer(urlArray[1])) {
                    // Checking server up or down
                    Thread.sleep(SPLASH_TIME_OUT);
                }
                currentServer = urlArray[1];
                editor.putString("currentServer", urlArray[1]);
                // commit() writes synchronously, which is acceptable here because this runs on the
                // worker thread.
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Saves again from the UI thread: the probed URL on success, or "" when doInBackground
            // threw before setting currentServer.
            editor.putString("currentServer", currentServer);
            editor.apply();
            // A saved "flag" of "1" skips the login screen and opens the web view directly.
            if (pref.getString("flag", "0").equals("1")) {
                Intent intent = new Intent(SplashScreen.this, WebviewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } else {
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }


        }
    }

}
