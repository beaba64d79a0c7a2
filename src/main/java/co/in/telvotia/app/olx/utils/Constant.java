package co.in.telvotia.app.olx.utils;

/**
 * Build switches. RELEASE_MODE picks which base URL Helper.getBaseUrl returns.
 */
public class Constant {

    public static final boolean RELEASE_MODE = false;

    /**
     * Base URLs end with "/", so a call name such as "userLogin" is appended directly.
     */
    public static final String LIVE_BASE_URL = "http://auction.example/api/";
    public static final String LOCAL_BASE_URL = "http://localhost:8089/api/";
}
