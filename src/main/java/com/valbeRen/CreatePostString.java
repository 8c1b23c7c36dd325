package com.valbeRen;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class CreatePostString {

    /**
     * Makes one JSON object of the pairs, each first as a key and its second as the value.
     */
    public static String createPostString(ArrayList<Pair<String, String>> keyVal) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Pair<String, String> pair : keyVal) {
                jsonObject.put(pair.first, pair.second);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
