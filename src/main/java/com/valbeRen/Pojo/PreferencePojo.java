/*
 * Holds a user's stored sign-in state as plain strings, with getters and setters and no checks or
 * conversion. The tests show PreferenceUtil.getPreference filling one and setPreference taking one
 * back. Flags and permissions therefore stay as text such as "0", "1", "true" or "false", and
 * callers must compare them as strings.
 */
package com.valbeRen.Pojo;

public class PreferencePojo {

    private String username;
    private String password;
    /**
     * Per the tests, this is "0" by default and "1" once a sign-in has stored an account.
     */
    private String flag;
    /**
     * After a sign-in the tests expect a 32-character value here.
     */
    private String authcode;
    /**
     * Also a string: the tests see "0" by default and "1" for the maria account.
     */
    private String isParent;
    /**
     * Each permission holds "true" or "false" as text, not a boolean.
     */
    private String trackpermission;
    private String reportpermission;
    private String scorepermission;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getAuthcode() {
        return authcode;
    }

    public void setAuthcode(String authcode) {
        this.authcode = authcode;
    }

    public String getIsParent() {
        return isParent;
    }

    public void setIsParent(String isParent) {
        this.isParent = isParent;
    }

    public String getTrackpermission() {
        return trackpermission;
    }

    public void setTrackpermission(String trackpermission) {
        this.trackpermission = trackpermission;
    }

    public String getReportpermission() {
        return reportpermission;
    }

    public void setReportpermission(String reportpermission) {
        this.reportpermission = reportpermission;
    }

    public String getScorepermission() {
        return scorepermission;
    }

    public void setScorepermission(String scorepermission) {
        this.scorepermission = scorepermission;
    }
}
