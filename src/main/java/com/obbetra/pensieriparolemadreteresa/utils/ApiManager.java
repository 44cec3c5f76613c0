package com.obbetra.pensieriparolemadreteresa.utils;

/**
 * Holds fixed endpoint addresses; nothing here builds or changes them.
 */
public class ApiManager {
    private static final String API_POST = "https://api.example/madreteresa/postmadreteresa.php";
    private static final String PATREON_JSON = "http://api.example/wepray/JSON/patreon.json";

    public String getApiPost() {
        return API_POST;
    }
    public String getPatreonJSON() {
        return PATREON_JSON;
    }
}
