package com.fenrovex.pixasso;

/**
 * The drawings server's addresses. The system property "pixasso.server" (for example
 * http://127.0.0.1:18480) points all of them at one host; without it they keep the app's hosts.
 */
public class Constants {
    private static final String SERVER = System.getProperty("pixasso.server");

    public static final String USERS_DRAWING_SERVICE_URL = host("http://drawings.example") + "/pixasso/users_drawings/json_server.php";
    public static final String UPLOAD_DRAWING_URL = host("http://drawings.example") + "/pixasso/users_drawings/json_server_uplaod.php";
    public static final String USERS_DRAWINGS_IMAGES_URL = host("http://gallery.example") + "/pixasso/users_drawings/accepted/";

    private static String host(String appHost) {
        return SERVER == null ? appHost : SERVER;
    }
}
