package ElviVex.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ElviVex.Placeholder;

/**
 * 建立Http连接。该类负责建立指定网址的Http连接。
 */
public final class HttpConnectionFactory {

    public static final String primaryUrl = null;
    public static final String secondaryUrl = null;

    /**
     * The one setting that points the code's literal server hosts at another machine: the system
     * property "server.host" (host[:port]). When it is set, the host part of every address is
     * replaced by it; unset, the literal hosts stand.
     */
    public static String redirect(String url) {
        String host = System.getProperty("server.host");
        int start = url.indexOf("://") + 3;
        if (host == null || host.length() == 0 || start < 3) {
            return url;
        }
        int end = url.indexOf('/', start);
        return url.substring(0, start) + host + (end < 0 ? "" : url.substring(end));
    }

    /**
     * 打开指定地址的Http连接。
     *
     * @param url 网址。
     * @return 对应的Http连接。
     */
    public static HttpConnection open(String url) {
        // The returned wrapper is never null, but its connection stays null when the URL is
        // malformed or opening fails.
        HttpConnection connection = new HttpConnection();
        URL u = null;

        try {
            u = new URL(redirect(url));
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return connection;
        }

        try {
            // u is set here; a malformed URL has already returned above.
            connection.connection = (HttpURLConnection) u.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * 打开指定地址的Http连接。
     *
     * @param url 网址。
     * @return 对应的Http连接。
     */
    public static Placeholder openConnection(String url) {
        // Same connection, typed as the common base type.
        return open(url);
    }
}
