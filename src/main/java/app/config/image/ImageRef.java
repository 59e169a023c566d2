package app.config.image;

import ElviVex.http.HttpConnection;
import ElviVex.http.HttpConnectionFactory;
import app.mathutil.Response;
import app.mathutil.Text;
import engine.Actor;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * A player's avatar picture fetched from its address. Until the download has been read and
 * decoded (or when it fails) the picture asked for is the fallback the caller passed in.
 */
public final class ImageRef extends Actor {
	public Text url;
	public Response fallback;
	/** The downloaded picture, null until it has been decoded. */
	public volatile Response image;

	public ImageRef(Text url, Response fallback) {
		this.url = url;
		this.fallback = fallback;
	}

	public final Response getImage() {
		Response loaded = this.image;
		return loaded != null ? loaded : this.fallback;
	}

	/** Downloads and decodes the picture on a thread of its own. */
	public final void start() {
		Thread worker = new Thread(this::download, "avatar");
		worker.setDaemon(true);
		worker.start();
	}

	private void download() {
		try {
			HttpConnection connection = HttpConnectionFactory.open(this.url.value);
			if (connection.connection == null || connection.getResponseCode() != 200) {
				return;
			}
			InputStream in = connection.openInputStream();
			if (in == null) {
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			this.image = Response.createFromBytes(bytes.toByteArray(), 1);
		} catch (Exception e) {
			// The fallback stays: a missing or broken avatar is not an error for the game.
			e.printStackTrace();
		}
	}
}
