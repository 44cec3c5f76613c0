package com.obbetra.pensieriparolemadreteresa.utils;

/**
 * Holds the endpoint addresses. The system property "api.post", when set at start, replaces the
 * post server's address.
 */
public class ApiManager {
    private static final String API_POST = "https://api.example/madreteresa/postmadreteresa.php";
    private static final String PATREON_JSON = "http://api.example/wepray/JSON/patreon.json";

    public String getApiPost() {
        return System.getProperty("api.post", API_POST);
    }
    public String getPatreonJSON() {
        return PATREON_JSON;
    }
}
