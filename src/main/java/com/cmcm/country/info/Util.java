/*
 * Extracts a country code from the city lookup's answer by parsing the JSON object embedded in its
 * script text.
 */
package com.cmcm.country.info;

import org.json.JSONObject;

final class Util {

    /**
     * Reads the country code from the city lookup's answer, a script line such as
     * {@code var returnCitySN = {"cip": "...", "cid": "440300", "cname": "..."};}. A numeric cid is
     * a Chinese region code, so the country is "CN"; otherwise cid is the country code itself.
     * Returns null when the answer holds no cid.
     */
    static String getCountryCode(String json) {
        if (json == null || json.indexOf('{') < 0) {
            return null;
        }
        try {
            // Takes the text from the first '{' to the last '}' to drop the script wrapper; if '}'
            // comes first or the JSON is malformed, the exception is caught and null is returned.
            String cid = new JSONObject(json.substring(json.indexOf('{'), json.lastIndexOf('}') + 1))
                    .optString("cid", null);
            // Example: cid "440300" is all digits and gives "CN", while cid "US" is returned
            // unchanged.
            if (cid != null && cid.matches("\\d+")) {
                return "CN";
            }
            return cid;
        } catch (Exception e) {
            return null;
        }
    }
}
