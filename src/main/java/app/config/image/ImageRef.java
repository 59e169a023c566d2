package app.config.image;

import app.mathutil.Response;
import app.mathutil.Text;
import engine.Actor;

/**
 * A picture fetched by its address (a player's avatar): the image queues itself on the game's
 * background loader (Response.initialize) and shows the fallback the caller passed in until it has
 * arrived.
 */
public final class ImageRef extends Actor {
	public Text url;
	public Response image;

	public ImageRef(Text url, Response fallback) {
		this.url = url;
		this.image = new Response();
		this.image.initialize(url, fallback);
	}

	public final Response getImage() {
		return this.image;
	}
}
