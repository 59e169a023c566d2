/*
 * Runs a background thread that drains a queue of ApiRequest objects, posts each one through
 * sendRequest and passes the parsed reply to the shared listeners. send appends under the queue's
 * lock and wakes the thread, and run waits on that same lock while the queue is empty. Each
 * response is read fully into memory, inflated when it starts with a gzip header, decoded to text
 * and parsed as JSON before successListener gets it. Any failure along that path, including one
 * thrown by successListener, goes to errorListener instead. stop clears running and keeps waking
 * the thread until it exits.
 */
package app.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import app.json.JsonObject;
import app.mathutil.Text;
import ElviVex.http.HttpConnection;

/**
 * 主网络类
 */
public final class DownloadWorker extends NetworkBase implements Runnable {

	/**
	 * Its own monitor guards it: the worker thread waits on it and send notifies it.
	 */
	private Vector<ApiRequest> pendingRequests;
	public int retries;

	public static boolean isOnline() {
        return hasActiveNetwork();
    }
    
    private static boolean hasActiveNetwork() {
        try {
            // Any exception from the lookup is swallowed and the method reports offline.
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService("connectivity");
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    return info.getState() == NetworkInfo.State.CONNECTED;
                }
            }
        } catch (Exception e1) {
        }
        return false;
    }

	public DownloadWorker() {
		pendingRequests = new Vector<ApiRequest>();
	}

	public final void start() {
		thread = new Thread(this);
		// Set before the thread starts so that run's loop does not end at once.
		running = true;
		thread.start();
	}

	public final void setEndpoint(Text value, Text path) {
		host = value.value;
		this.path = path.value;
	}

	public final void send(ApiRequest request) {
		synchronized (pendingRequests) {
			pendingRequests.addElement(request);
			pendingRequests.notifyAll();
		}
	}

	public final void stop() {
		running = false;
		if (thread != null) {
			// Notifies on every pass because a notify sent before the thread reaches wait is lost;
			// once woken, the thread sees running false and leaves run.
			while (thread.isAlive()) {
				synchronized (pendingRequests) {
					pendingRequests.notifyAll();
				}
				Thread.yield();
			}
			thread = null;
		}
	}

	@Override
	public final  void run() {
		while (running) {
			ApiRequest apiRequest;
			synchronized (pendingRequests) {
				if (this.pendingRequests.size() <= 0) {
					try {
						pendingRequests.wait();
					} catch ( Exception ignore ) {}
					// Goes back to the loop test after any wake-up, so stop can end the thread
					// while the queue is empty.
					continue;
				}
				apiRequest = this.pendingRequests.firstElement();
				this.pendingRequests.removeElementAt(0);
			}

			// Starting at 1, one failure drops it to 0 and success sets it to -1, so each request
			// makes a single pass.
			int attempts = 1;
			HttpConnection connection = null;
			InputStream inputStream = null;

			while (attempts > 0) {

				long now = System.currentTimeMillis();
				apiRequest.connectTimestamp = (int) (now / 1000L);
				apiRequest.encoder = this;

				try {
					if (connection == null) {
						// A request with a body is sent with body.value as the host and an empty
						// path instead of the configured endpoint.
						if(apiRequest.body != null)
							connection = sendRequest(apiRequest, networkMode, apiRequest.body.value, "");
						else
							connection = sendRequest(apiRequest, networkMode, host, path);
					}

					if (connection == null) {
						throw new Exception();
					}
					// connectTimestamp holds the connect time in seconds only while the connection
					// is being opened.
					apiRequest.connectTimestamp = 0;
					apiRequest.compressed = false;

					inputStream = connection.openInputStream();
					connection.connection.getContentLength();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int bytesRead = inputStream.read(buffer, 0, buffer.length);
					while (true) {
						if (bytesRead == -1) {
							byte[] data = outputStream.toByteArray();
							outputStream.close();
							try {
								// Failures in inflating, decoding or the listener are rethrown as
								// a plain Exception so the outer catch notifies errorListener.
								if (Inflater.isGzip(data)) {
									data = Inflater.inflate(data);
								}
							} catch (Exception e1) {
								throw new Exception();
							}

							String json;
							try {
								json = Text.fromBytes(data).value;
							} catch (Exception e1) {
								throw new Exception();
							}

							JsonObject jsonObject = new JsonObject(json);
							try {
								if (successListener != null) {
									successListener.onResponse(apiRequest,	jsonObject);
								}
							} catch (Exception e1) {
								throw new Exception();
							}
							attempts = -1;
							break;

						}
						if (bytesRead != buffer.length) {
							outputStream.write(buffer, 0, bytesRead);
							bytesRead = inputStream.read(buffer, 0, buffer.length);
						} else {
							outputStream.write(buffer);
							bytesRead = inputStream.read(buffer, 0, buffer.length);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (errorListener != null) {
						errorListener.onRequest(apiRequest);
					}
					attempts--;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e1) {
						}
					}
					if (connection != null) {
						try {
							connection.connection.disconnect();
						} catch (Exception e2) {
						}

						// Cleared so that a later pass opens a fresh connection instead of reusing
						// a closed one.
						connection = null;
					}
				}

			}
		}

	}
}
