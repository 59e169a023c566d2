package app.config.image;

import engine.Actor;
import app.mathutil.Response;

/**
 * One image that ImageStore.load handed out: the loaded image, or the image the caller had when
 * the name could not be loaded.
 */
public final class ImageRef extends Actor {
   public Response image;

   public ImageRef(Response image) {
      this.image = image;
   }

   public final Response get() {
      return this.image;
   }
}
