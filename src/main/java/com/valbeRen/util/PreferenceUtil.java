/*
 * Stores and restores a PreferencePojo's eight string fields as key-value pairs in shared
 * preferences. These are login details, a flag, an auth code, a parent marker and three permission
 * strings. setPreference writes through the editor supplied by SplashScreen, while getPreference
 * reads the "DataStore" file through the application context. The two share data only when that
 * editor is bound to the same file.
 */
package com.valbeRen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbeRen.App;
import com.valbeRen.Pojo.PreferencePojo;
import com.valbeRen.activity.SplashScreen;

public class PreferenceUtil {

    public static void setPreference(PreferencePojo preferencePojo){

        SharedPreferences.Editor editor = SplashScreen.getEditor();
        // These keys must match the ones read in getPreference, or saved values are lost and
        // replaced by defaults on loading.
        editor.putString("username", preferencePojo.getUsername());
        editor.putString("password", preferencePojo.getPassword());
        editor.putString("flag", preferencePojo.getFlag());
        editor.putString("authcode", preferencePojo.getAuthcode());
        editor.putString("isParent", preferencePojo.getIsParent());
        editor.putString("trackpermission", preferencePojo.getTrackpermission());
        editor.putString("reportpermission", preferencePojo.getReportpermission());
        editor.putString("scorepermission", preferencePojo.getScorepermission());
        // commit writes synchronously, so the values are stored before this method returns.
        editor.commit();
    }

    public static PreferencePojo getPreference(){

        SharedPreferences sharedPreferences = App.getContext()
                .getSharedPreferences("DataStore", Context.MODE_PRIVATE);

        // Keys never written fall back to defaults: empty strings for username, password and
        // authcode, "0" for flag and isParent, and "false" for each permission.
        PreferencePojo preferencePojo = new PreferencePojo();
        preferencePojo.setUsername(sharedPreferences.getString("username", ""));
        preferencePojo.setPassword(sharedPreferences.getString("password", ""));
        preferencePojo.setFlag(sharedPreferences.getString("flag", "0"));
        preferencePojo.setAuthcode(sharedPreferences.getString("authcode", ""));
        preferencePojo.setIsParent(sharedPreferences.getString("isParent", "0"));
        preferencePojo.setTrackpermission(sharedPreferences.getString("trackpermission","false"));
        preferencePojo.setReportpermission(sharedPreferences.getString("reportpermission","false"));
        preferencePojo.setScorepermission(sharedPreferences.getString("scorepermission","false"));

        return preferencePojo;
    }
}
