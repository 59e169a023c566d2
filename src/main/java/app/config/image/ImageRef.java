package app.config.image;

import app.mathutil.Response;
import engine.Actor;

/**
 * A picture asked for by its address (an avatar, an icon): the image to draw, which loads in the
 * background and shows the picture it replaces until then.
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
