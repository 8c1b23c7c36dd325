/*
 * Login screen that posts the entered credentials and opens the web view on success. It reads the
 * same "DataStore" preferences SplashScreen writes: "language" picks each visible string, and
 * "currentServer" gives the base URL for the login request. A click checks for empty fields and an
 * active network, then login() builds the form fields and starts loginTask. loginTask shows a
 * progress dialog, posts through CustomHttpClient on a worker thread and handles the reply on the
 * UI thread. A reply containing "true" has its "data" permissions saved and WebviewActivity
 * started; any other non-empty reply shows a failure dialog.
 */
package com.valbeRen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valbeRen.CreatePostString;
import com.valbeRen.CustomHttpClient;
import com.valbeRen.Pojo.PreferencePojo;
import com.valbeRen.R;
import com.valbeRen.util.PreferenceUtil;
import com.valbeRen.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Button login;
    EditText username, password;
    public static String firebaseToken;
    public static TextView version;
    Context context;
    public static Activity activity;
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    /**
     * Written by the worker thread in doInBackground and again on the UI thread in onPostExecute;
     * the initial "true" is replaced by each login attempt.
     */
    String response = "true";
    private static final String TAG = "MyActivity";
    private ProgressDialog pdia;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        // The file name must match the one SplashScreen uses, or "currentServer" and "flag" would
        // not be found here.
        pref = context.getSharedPreferences("DataStore", MODE_PRIVATE);
        editor = pref.edit();
        activity = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorNavigationDark));
        }

        username = findViewById(R.id.username);
        // A "language" value of "0", which is also the default when the key is absent, picks the
        // base string resources; any other value picks the _esp variants. The same test repeats
        // for every user-facing text below.
        username.setHint(pref.getString("language", "0").equals("0") ? R.string.username : R.string.username_esp);
        password = findViewById(R.id.password);
        password.setHint(pref.getString("language", "0").equals("0") ? R.string.password : R.string.password_esp);
        version = findViewById(R.id.version);
        login = findViewById(R.id.signin);
        login.setText(pref.getString("language", "0").equals("0") ? R.string.sign_in : R.string.sign_in_esp);



        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; a value made only of spaces passes
                // and is sent to the server.
                if(username.getText().toString().equals("") || password.getText().toString().equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.create();
                    builder.setTitle(pref.getString("language", "0").equals("0") ? R.string.empty_credentials : R.string.empty_credentials_esp);
                    builder.setMessage(pref.getString("language", "0").equals("0")?R.string.enter_credentials_to_login:R.string.enter_credentials_to_login_esp);
                    builder.setNeutralButton(pref.getString("language", "0").equals("0") ? R.string.ok : R.string.ok_esp, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }else {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    // getActiveNetworkInfo returns null when there is no default network, so the
                    // null check routes that case to the toast instead of a request.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        login();
                    } else {
                        Toast.makeText(context, pref.getString("language", "0").equals("0") ? R.string.internet_connectivity_check : R.string.internet_connectivity_check_esp, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    public void login() {
        String urlArray[] = getResources().getStringArray(R.array.url);
        // SplashScreen stores this after its server probe succeeds; an empty default is used when
        // the key is absent.
        String server = pref.getString("currentServer", "");

        if (Util.isValidUrl(server, urlArray)) {
            // The login path from resources is appended directly to the stored server base, so the
            // base must be written to combine with that path.
            String loginUrl = server + getString(R.string.login_url);

            // The four pairs are turned into one string by CreatePostString, which executeHttpPost
            // then sends as the single "payload" form field.
            ArrayList<Pair<String, String>> keyVal = new ArrayList<Pair<String, String>>();
            keyVal.add(new Pair<String, String>("operation", "login"));
            keyVal.add(new Pair<String, String>("username", this.username.getText().toString()));
            keyVal.add(new Pair<String, String>("password", this.password.getText().toString()));
            // The stored "regId" token is sent with the credentials, or an empty string if none is
            // saved.
            keyVal.add(new Pair<String, String>("token", pref.getString("regId", "")));

            String Params = CreatePostString.createPostString(keyVal);

            // Parameter order matters: doInBackground reads params[0] as the URL and params[1] as
            // the post string.
            new loginTask().execute(loginUrl, Params);
        } else {
            Toast.makeText(context, pref.getString("language", "0").equals("0") ? R.string.server_connection_issue : R.string.server_connection_issue_esp, Toast.LENGTH_SHORT).show();
            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the splash screen does
            // not return to this login screen.
            Intent intent = new Intent(this.context, SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(intent);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing a still-visible dialog when the activity is destroyed mid-request prevents
        // Android from reporting a leaked window.
        if (pdia != null && pdia.isShowing()) {
            pdia.cancel();
        }
    }

    /**
     * Runs one login request: progress dialog on the UI thread, blocking post on a worker thread,
     * then parsing and navigation on the UI thread.
     */
    private class loginTask
            extends AsyncTask<String, Void, String>
            implements DialogInterface.OnCancelListener {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only on API levels above KITKAT and while the activity is
            // alive, so pdia may stay null; later code checks for null before using it.
            if (!isFinishing() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                pdia = new ProgressDialog(context);
                pdia.setMessage(pref.getString("language", "0").equals("0") ? getString(R.string.validating) : getString(R.string.validating_esp));
                pdia.setCancelable(false);
                pdia.show();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // Any exception leaves result null, and onPostExecute then does nothing.
                response = CustomHttpClient.executeHttpPost(params[0], params[1]);
                result = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the activity is finishing, dismissal is left to onDestroy, which cancels the
            // dialog instead.
            if (!isFinishing()) {
                if (pdia != null && pdia.isShowing()) {
                    pdia.dismiss();
                }
            }
            response = result;
            // Null (an exception) and "" (an IOException or an empty body) both end here with no
            // message shown to the user.
            if (response != null) {
                if (!response.equals("")) {
                    JSONObject jsonObjectResponse = new JSONObject();
                    try {
                        // If parsing fails, jsonObjectResponse stays empty; on the success branch
                        // getJSONObject("data") then throws, which is caught, so nothing is saved
                        // and no screen opens.
                        jsonObjectResponse = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Success is a substring test on the raw reply text, so "true" appearing
                        // in any key or value takes this branch; for example {"status":true}
                        // passes.
                        if (response != null)
                            if (response.contains("true")) {
                                JSONObject obj = new JSONObject();
                                try {
                                    // "data" must contain "authcode", "trackpermission",
                                    // "reportpermission", "isParent", "scorepermission" and "url";
                                    // a missing key throws before setPreference or before the
                                    // weburl write, and no screen is opened.
                                    obj = jsonObjectResponse.getJSONObject("data");
                                    String authcode, trackpermission, isparent, reportpermission, scorepermission;

                                    authcode = obj.getString("authcode");
                                    trackpermission = obj.getString("trackpermission");
                                    reportpermission = obj.getString("reportpermission");
                                    isparent = obj.getString("isParent");
                                    scorepermission = obj.getString("scorepermission");

                                    PreferencePojo preferencePojo = new PreferencePojo();
                                    preferencePojo.setReportpermission(reportpermission);
                                    preferencePojo.setTrackpermission(trackpermission);
                                    preferencePojo.setAuthcode(authcode);
                                    // "1" is the same value SplashScreen compares against the
                                    // "flag" preference when it chooses WebviewActivity over this
                                    // screen.
                                    preferencePojo.setFlag("1");
                                    preferencePojo.setIsParent(isparent);
                                    preferencePojo.setScorepermission(scorepermission);
                                    preferencePojo.setUsername(username.getText().toString());
                                    preferencePojo.setPassword(password.getText().toString());

                                    PreferenceUtil.setPreference(preferencePojo);

                                    // Written through this activity's own editor; apply() saves
                                    // asynchronously, and WebviewActivity is started right after.
                                    editor.putString("weburl", obj.getString("url"));
                                    editor.apply();

                                    Intent intent = new Intent(MainActivity.this, WebviewActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Any non-empty reply without "true" reaches this dialog, whatever
                                // the server actually sent.
                                AlertDialog dia = new AlertDialog.Builder(MainActivity.this).create();
                                dia.setTitle(pref.getString("language", "0").equals("0") ? R.string.login_failed : R.string.login_failed_esp);
                                dia.setMessage(pref.getString("language", "0").equals("0") ? getString(R.string.input_correct_credentials) : getString(R.string.input_correct_credentials_esp));
                                dia.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getResources().getString(pref.getString("language", "0").equals("0") ? R.string.ok : R.string.ok_esp), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dia.show();
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // true lets the worker thread be interrupted while the post is in progress.
            this.cancel(true);
        }
    }


}
