package app.config.assets;

import engine.Actor;
import app.mathutil.Response;
import app.mathutil.Text;

/**
 * One image fetched by name (an avatar's address): the image loads in the background and shows the
 * image it replaces until then.
 */
public final class Picture extends Actor {
   public Text name;
   public Response image;

   public final Response toImage() {
      return this.image;
   }
}
