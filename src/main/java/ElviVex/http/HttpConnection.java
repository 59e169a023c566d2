package ElviVex.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import ElviVex.Placeholder;

/**
 * Http网络连接。
 */
public final class HttpConnection extends Placeholder {
	
	/**
	 * 请求模式。"POST" or "GET"
	 */
	public static String DEFAULT_METHOD = "GET";
	/**
	 * 永久重定向的响应码。
	 */
	public static int MOVED_PERMANENTLY = 301;
	
	/**
	 * 请求的HTTP连接。
	 */
	public HttpURLConnection connection;
	
	/**
	 * 设置超时并开启输出后，返回连接的输出流。
	 * @return 该 OutputStream 的实例，失败时为null。
	 */
	public final OutputStream openOutputStream() {
		// Timeouts must be set before getOutputStream, which starts the request.
		connection.setReadTimeout(60000);// milliseconds
		connection.setConnectTimeout(20000);// milliseconds
		// Enables a request body; with the default GET method the platform switches it to POST.
		connection.setDoOutput(true);
		
		OutputStream os = null;
		try {
			os = connection.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os;
	}
	
	/**
	 * 设置 URL 请求的方法。
	 *
	 * @param name : POST or GET
	 */
	public final void setMethod(String name) {
		try {
			// Must be called before the request is sent; otherwise the platform rejects the
			// change.
			connection.setRequestMethod(name);
		} catch (ProtocolException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加请求头。
	 *
	 * @param key
	 * @param value
	 */
	public final void addHeader(String key, String value) {
		connection.addRequestProperty(key, value);
	}
	
	/**
	 * 返回从 HTTP 响应消息获取的状态代码。
	 *
	 * @return HTTP 状态代码，失败时为0。
	 */
	public final int getResponseCode() {
		// Zero marks a failed read, never a real HTTP code.
		int responseCode = 0;
		try {
			responseCode = connection.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			
		}
		return responseCode;
	}
	
	/**
	 * 返回从此打开连接读取的输入流。
	 *
	 * @return 用于从打开的连接中读取数据的输入流，失败时为null。
	 */
	public final InputStream openInputStream() {
		InputStream is = null;
		try {
			is = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
}
