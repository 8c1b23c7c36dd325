/*
 * Drives the real activities under Robolectric. Each test starts at SplashScreen, follows each
 * started intent by building the next activity, and fills the login form. It then checks
 * preferences, dialogs, toasts, cookies and the WebView's last URL. A Python server is launched
 * once for the class and polled until it accepts connections; one test stops it and starts it
 * again. The helpers share await, which idles the main looper between checks, because work posted
 * to that looper runs only when it is idled.
 */
package com.valbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valbeRen.Pojo.PreferencePojo;
import com.valbeRen.activity.MainActivity;
import com.valbeRen.activity.SplashScreen;
import com.valbeRen.activity.WebviewActivity;
import com.valbeRen.util.ConvertUtil;
import com.valbeRen.util.DateUtil;
import com.valbeRen.util.PreferenceUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs the app from SplashScreen against the sign-in stand-in, stubs/server.py, on port 80. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
        // Connects up to 101 times, 50 ms apart, about five seconds in all; the failure at i ==
        // 100 rethrows the connection error.
        for (int i = 0; ; i++) {
            // Opening and closing a socket only proves that the server listens; the connection is
            // never used.
            try (Socket socket = new Socket("localhost", 80)) {
                return;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Each round idles the main looper, then evaluates condition, and a non-null result ends the
     * wait. 500 rounds 20 ms apart give about ten seconds before the AssertionError.
     */
    private static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static SharedPreferences pref() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("DataStore", Context.MODE_PRIVATE);
    }

    private static Activity open(Intent intent) throws Exception {
        // Builds whichever activity the intent names, so callers need not know which screen comes
        // next, and drives it through its lifecycle to visible.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Activity next(Activity activity) throws Exception {
        // getNextStartedActivity gives null until the activity launches something, so await keeps
        // polling for it.
        return open(await(() -> shadowOf(activity).getNextStartedActivity()));
    }

    private static Activity start() throws Exception {
        // The splash screen chooses between the login screen and the web page, so the caller casts
        // the result to whichever one it expects.
        return next(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    private static MainActivity signIn(String username, String password) throws Exception {
        return enter((MainActivity) start(), username, password);
    }

    private static MainActivity enter(MainActivity main, String username, String password) {
        ((EditText) main.findViewById(R.id.username)).setText(username);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.signin).performClick();
        return main;
    }

    private static String latestAlertTitle() throws Exception {
        // Waits until the newest dialog is an AlertDialog, passing over other dialog types such as
        // a ProgressDialog.
        Dialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String loadedUrl(Activity web) {
        // WebviewActivity sets the WebView itself as its content view, so it is the first child of
        // android.R.id.content.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(view).getLastLoadedUrl();
    }

    private static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline while the local server keeps
        // running.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void startNotSignedInOpensLoginInEnglish() throws Exception {
        // Waiting for the process to exit ensures the port is closed before the splash screen
        // checks it.
        server.destroy();
        server.waitFor();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Idles about one second, in 50 rounds of 20 ms, so the failed check can finish before the
        // toasts are counted.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        int toasts = ShadowToast.shownToastCount();
        // The server restarts before the asserts, so a failing assert does not leave it down for
        // later tests; the toast values were captured first.
        startServer();
        assertEquals("Please check your internet connection.", toast);
        assertEquals(1, toasts);
        // With the server back, the splash screen goes on to the login screen.
        MainActivity main = (MainActivity) next(splash);
        // The reachable server is recorded both in SplashScreen and in the preferences.
        assertEquals("http://localhost", SplashScreen.getCurrentServer());
        assertEquals("http://localhost", pref().getString("currentServer", ""));
        assertEquals("Username", ((EditText) main.findViewById(R.id.username)).getHint().toString());
        assertEquals("Password", ((EditText) main.findViewById(R.id.password)).getHint().toString());
        assertEquals("Sign in", ((TextView) main.findViewById(R.id.signin)).getText().toString());
    }

    @Test
    public void startSignedInOpensStoredPage() throws Exception {
        // flag "1" marks a signed-in user, so the splash screen opens the stored URL instead of
        // the login form.
        pref().edit().putString("flag", "1").putString("weburl", "http://localhost/account/lucas").commit();
        assertEquals("http://localhost/account/lucas", loadedUrl((WebviewActivity) start()));
    }

    @Test
    public void signInStoresAccountAndOpensItsPage() throws Exception {
        Activity web = next(signIn("lucas", "lucas2026"));
        String url = "http://localhost/account/lucas";
        assertEquals(url, pref().getString("weburl", ""));
        assertEquals(url, loadedUrl(web));
        // The session cookie from the login reply must be in the WebView cookie store for the
        // account page.
        assertTrue(CookieManager.getInstance().getCookie(url).startsWith("session="));
        PreferencePojo stored = PreferenceUtil.getPreference();
        assertEquals("1", stored.getFlag());
        assertEquals("lucas", stored.getUsername());
        assertEquals("lucas2026", stored.getPassword());
        assertEquals("0", stored.getIsParent());
        assertEquals("false", stored.getTrackpermission());
        assertEquals("false", stored.getReportpermission());
        assertEquals("true", stored.getScorepermission());
        // Only the length of the auth code is asserted, not its value.
        assertEquals(32, stored.getAuthcode().length());
    }

    @Test
    public void wrongCredentialsShowLoginFailed() throws Exception {
        signIn("lucas", "wrong");
        assertEquals("Login failed", latestAlertTitle());
        // Both keys come back as the null default, which shows that a failed login stores neither.
        assertNull(pref().getString("flag", null));
        assertNull(pref().getString("weburl", null));
    }

    @Test
    public void emptyCredentialsSendNothing() throws Exception {
        signIn("lucas", "");
        assertEquals("Empty credentials", latestAlertTitle());
        // With an empty password no ProgressDialog may ever appear.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void noNetworkShowsConnectivityToast() throws Exception {
        disconnect();
        signIn("lucas", "lucas2026");
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownServerGoesBackToSplash() throws Exception {
        MainActivity main = (MainActivity) start();
        // Changed after the splash screen accepted localhost, so the sign-in now meets a server
        // outside the known list.
        pref().edit().putString("currentServer", "http://elsewhere").commit();
        enter(main, "lucas", "lucas2026");
        assertEquals("Cannot connect to the server.", ShadowToast.getTextOfLatestToast());
        // Read directly without await, so SplashScreen must already have been started when enter
        // returns.
        assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spanishLanguage() throws Exception {
        // Set before start so that the login screen is built in Spanish.
        pref().edit().putString("language", "1").commit();
        // Empty credentials here only trigger the Spanish empty-credentials alert.
        MainActivity main = signIn("", "");
        assertEquals("Usuario", ((EditText) main.findViewById(R.id.username)).getHint().toString());
        assertEquals("Contraseña", ((EditText) main.findViewById(R.id.password)).getHint().toString());
        assertEquals("Iniciar sesión", ((TextView) main.findViewById(R.id.signin)).getText().toString());
        assertEquals("Credenciales vacías", latestAlertTitle());
        // Going offline next checks the Spanish connectivity toast on the same screen.
        disconnect();
        enter(main, "maria", "maria2026");
        assertEquals("Compruebe su conexión a internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpClientGivesBodyAndFlagsErrors() throws Exception {
        // A 404 body is still returned, and the error flag is set.
        assertTrue(CustomHttpClient.executeHttpGet("http://localhost/account/nobody").contains("Not found"));
        assertTrue(WebviewActivity.responseError);
        // Before maria logs in, her page also answers with an error, so the flag stays set.
        CustomHttpClient.executeHttpGet("http://localhost/account/maria");
        assertTrue(WebviewActivity.responseError);

        ArrayList<Pair<String, String>> login = new ArrayList<>();
        login.add(new Pair<>("operation", "login"));
        login.add(new Pair<>("username", "maria"));
        login.add(new Pair<>("password", "maria2026"));
        String answer = CustomHttpClient.executeHttpPost("http://localhost/login", CreatePostString.createPostString(login));
        assertTrue(answer.contains("\"isParent\": \"1\""));
        // Port 1 refuses the connection, and the client returns an empty string instead of
        // throwing.
        assertEquals("", CustomHttpClient.executeHttpPost("http://localhost:1/login", "{}"));
        // After the login POST the same GET succeeds and clears the flag, so the client keeps the
        // session between calls.
        assertTrue(CustomHttpClient.executeHttpGet("http://localhost/account/maria").contains("Welcome, maria"));
        assertFalse(WebviewActivity.responseError);
        assertEquals("", CustomHttpClient.executeHttpGet("http://localhost:1/account/maria"));

        // executeHttpPostJSON clears the flag on success and sets it for a path the server does
        // not know.
        assertTrue(CustomHttpClient.executeHttpPostJSON("http://localhost/login", CreatePostString.createPostString(login)).contains("\"status\": true"));
        assertFalse(WebviewActivity.responseError);
        CustomHttpClient.executeHttpPostJSON("http://localhost/nowhere", "{}");
        assertTrue(WebviewActivity.responseError);
    }

    @Test
    public void preferencesComeBackOrDefault() throws Exception {
        start();
        PreferencePojo defaults = PreferenceUtil.getPreference();
        assertEquals("", defaults.getUsername());
        assertEquals("0", defaults.getFlag());
        assertEquals("0", defaults.getIsParent());
        assertEquals("false", defaults.getTrackpermission());
        defaults.setFlag("1");
        defaults.setTrackpermission("true");
        defaults.setUsername("maria");
        // The changed object is written back and then read fresh, so the asserts check storage,
        // not the same instance.
        PreferenceUtil.setPreference(defaults);
        PreferencePojo stored = PreferenceUtil.getPreference();
        assertEquals("1", stored.getFlag());
        assertEquals("true", stored.getTrackpermission());
        assertEquals("maria", stored.getUsername());
    }

    @Test
    public void conversions() {
        // getDouble uses its fallback only for null; text that does not parse gives 0.
        assertEquals(2.5, ConvertUtil.getDouble("2.5", "7"), 0);
        assertEquals(7, ConvertUtil.getDouble(null, "7"), 0);
        assertEquals(0, ConvertUtil.getDouble("two", "7"), 0);
        // 1.0 converts to exactly 5280.
        assertEquals(5280, ConvertUtil.getFeets(1.0), 0);
        // 24-hour 14:05 becomes 02:05 PM with a zero-padded hour; input that is not a time comes
        // back unchanged.
        assertEquals("02:05 PM", DateUtil.convertToCivilianTime("14:05"));
        assertEquals("noon", DateUtil.convertToCivilianTime("noon"));
    }
}
