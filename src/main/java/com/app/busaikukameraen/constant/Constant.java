/*
 * Groups public static string constants in one place: a contact address, a data key, an analytics
 * key, a request URL format and a short link.
 */
package com.app.busaikukameraen.constant;

public class Constant {
    public static final String SERVER_EMAIL = "contact@mail.example";
    public static final String DATA_KEY = "data_key";

    // FLURRY
    public static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    // URL
    public static final String URL_GETMESSAGE = "http://api.example/small-app-api/index.php/api/get/%s?app_id=%s&app_name=%s&app_lang=%s";

    public static final String SHORT_LINK = "http://goo.gl/W4eD3m";
}
