/*
 * Sends one HTTP request and reads a 200 response body into a byte array. request turns spaces in
 * the address into '+', then sends a non-null body as POST and otherwise uses GET. The first
 * attempt that yields any response code ends the loop, even when it is not 200; only exceptions
 * lead to another try. Streams and the connection are closed after every attempt.
 */
package app.crash;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClient {
	public HttpURLConnection connection;
	public int responseCode = 0;
	public int contentLength = 0;

	private byte[] body = null;
	
	// Up to three attempts; returns null if every attempt fails.
	public final static HttpClient request(String serviceAddress, byte[] data) {
		serviceAddress = addPlus(serviceAddress);

		HttpClient result = null;
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		for (int k = 0; k < 3; k++) {
			try {
				URL url = new URL(serviceAddress);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(HttpClient.kConnectTimeout);
				if (data != null) {
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					outputStream = connection.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
				} else {
					connection.setRequestMethod("GET");
				}
				int responseCode = connection.getResponseCode();
				HttpClient response = new HttpClient();
				response.responseCode = responseCode;
				// For any other code the returned object carries only responseCode, with no body
				// and contentLength 0.
				if (responseCode == 200) {
					int totalcount = connection.getContentLength();
					// An unknown length (-1) gives a 131072-byte buffer, and anything under 10240
					// is raised to 10240. A 500-byte body therefore reads into a 10240-byte buffer
					// and contentLength becomes 500.
					if (totalcount < 0)
						totalcount = 131072;
					if (totalcount < 10240)
						totalcount = 10240;
					byte[] buffer = null;
					int count = 0;
					if (totalcount > 0) {
						inputStream = connection.getInputStream();
						buffer = new byte[totalcount];
						int read;
						// Stops at end of stream or when the buffer is full, so count is the
						// number of bytes actually read.
						for (count = 0; count < totalcount; count += read) {
							read = inputStream.read(buffer, count, totalcount - count);
							if (read <= 0)
								break;
						}
					}
					response.connection = connection;
					response.contentLength = count;
					response.body = buffer;
				}
				result = response;
				break;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
						outputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (connection != null)
					connection.disconnect();
			}
		}

		return result;
	}

	private final static String addPlus(String url) {
		return url.replace(' ', '+');
	}

	private final static int kConnectTimeout = 30000;
}
