/*
 * Opens one POST connection for an ApiRequest, either straight to the host or through a fixed
 * proxy address, and writes the request text as the body. It returns the open connection only for
 * a 200 reply. networkMode and both listeners are static and shared by every instance, while host,
 * path, running and thread belong to each object for the worker loop in its subclass.
 */
package app.net;

import java.io.DataOutputStream;
import java.io.OutputStream;

import engine.BaseRenderer;
import app.mathutil.Text;
import ElviVex.http.HttpConnection;
import ElviVex.http.HttpConnectionFactory;

/**
 * 网络类
 */
public class NetworkBase extends BaseRenderer {

	protected static final int NETWORK_MODE_CMNET_DIRECT = 1;
	protected static final String PROXY_ADDRESS = "10.0.0.172";

	protected boolean running = false;
	/**
	 * 1 connects directly; any other value goes through PROXY_ADDRESS.
	 */
	public static int networkMode = NETWORK_MODE_CMNET_DIRECT;

	public String host;

	public String path;

	public Thread thread;

	public static ResponseListener successListener;
	public static RequestListener errorListener;

	public static HttpConnection sendRequest(ApiRequest apiRequest,
			int networkType, String host, String filePath) {
		HttpConnection connection = null;

		try {
			if (networkType == NETWORK_MODE_CMNET_DIRECT) {
				new StringBuilder("以cmnet模式打开网址:").append("http://").append(host).append(filePath);
				connection = HttpConnectionFactory.open("http://" + host	+ filePath);
			} else {
				new StringBuilder("以cmwap模式打开网址:").append("http://").append(host).append(filePath);
				// The proxy receives only the path and is told the real host through the
				// X-Online-Host header.
				connection = HttpConnectionFactory.open("http://" + PROXY_ADDRESS + filePath);
				connection.addHeader("X-Online-Host", host);
				connection.addHeader("Accept", "*/*");
			}

			connection.setMethod("POST");
			connection.addHeader("Accept-Language", "cn");
			connection.addHeader("Accept-Charset", "UTF-8");
			connection.addHeader("Content-Type", "application/x-www-form-urlencoded");

			// The body is whatever the request's toString produces, so a MultipartRequest supplies
			// its multipart text here.
			byte[] bytes = Text.toBytes(apiRequest.toString());
			OutputStream outputStream = connection.openOutputStream();
			DataOutputStream writer = new DataOutputStream(outputStream);
			writer.write(bytes);
			new StringBuilder("发送数据 :").append(apiRequest.toString());
			outputStream.close();

			String contentType = connection.connection.getHeaderField("Content-Type");
			// A WML content type means the proxy answered instead of the server, so this first
			// connection is closed and the request is sent again; the retry's result is returned.
			// A missing Content-Type header skips this check.
			if (contentType != null && contentType.indexOf("text/vnd.wap.wml") >= 0) {
				connection.connection.disconnect();
				return sendRequest(apiRequest, networkType, host, filePath);
			}

			// Any other status, like any exception, disconnects and returns null, which callers
			// treat as a failed attempt.
			if (connection.getResponseCode() == 200) {
				return connection;
			}
			connection.connection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.connection.disconnect();
				} catch (Exception closeException) {
				}
			}
		}
		return null;

	}

}
