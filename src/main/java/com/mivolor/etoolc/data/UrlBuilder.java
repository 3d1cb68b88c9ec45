/*
 * Builds a URL with a query string from parameters the caller puts into a map.
 */
package com.mivolor.etoolc.data;

import com.welnonix.lib_base.retrofit.client.RetrofitClient;

import java.util.HashMap;

public class UrlBuilder {
    public static String appendParams(String url, ParamsFiller filler) {
        HashMap<String, Object> map = new HashMap<>();
        filler.onMap(map);
        // With no entries, or a blank query string, the URL comes back unchanged; HashMap
        // iteration order means the parameters may appear in any order.
        if (map.size() > 0) {
            String urlArgs = RetrofitClient.getInstance().toQueryString(map);
            if (urlArgs.trim().length() >= 1) {
                return url + "?" + urlArgs;
            }
        }
        return url;
    }

    public interface ParamsFiller {
        void onMap(HashMap<String, Object> map);
    }

}
