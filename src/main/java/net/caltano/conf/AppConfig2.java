package net.caltano.conf;

/**
 * The server's URLs. One setting gives the server's address: the system property "pig.server",
 * by default this machine.
 */
public class AppConfig2 {
    public static final String SERVER = System.getProperty("pig.server", "http://127.0.0.1:8080");
    public static final String ALIPAY_AUTH_URL = SERVER + "/user/alipay_auth/";
    public static final String DEEPLINK_API_URL = SERVER + "/app/deeplink/";
    public static final String STAT_SCRIPT_URL = SERVER + "/static/stat.js?app=%s";
    public static final String URL_FORMAT = SERVER + "/ads/%s/";
    public static final String UPDATE_URL = SERVER + "/app/update/";
    public static final String GAMES_URL = SERVER + "/games/";
}
