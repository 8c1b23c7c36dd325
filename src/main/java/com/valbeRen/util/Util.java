package com.valbeRen.util;

import java.util.Arrays;

public class Util {

    /**
     * True when server is one of the known urls.
     */
    public static boolean isValidUrl(String server, String[] urls) {
        return Arrays.asList(urls).contains(server);
    }
}
