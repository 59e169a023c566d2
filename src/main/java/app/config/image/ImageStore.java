package app.config.image;

import engine.Actor;
import app.mathutil.Response;
import app.mathutil.Text;
import java.util.HashMap;

/**
 * Images loaded by name (the players' avatars, the winners' pictures): each name is loaded once,
 * through the resource loader (assets, cache or download), and kept for the next call.
 */
public final class ImageStore extends Actor {
   public HashMap<String, Response> loaded = new HashMap<String, Response>();

   /**
    * The image of this name; an empty name, or one that cannot be loaded, leaves the caller's
    * current image.
    */
   public final ImageRef load(Text name, Response current) {
      if (name == null || name.value == null || name.value.length() == 0) {
         return new ImageRef(current);
      }

      Response image = this.loaded.get(name.value);
      if (image == null) {
         try {
            image = Response.create(name);
         } catch (RuntimeException e) {
            return new ImageRef(current);
         }

         this.loaded.put(name.value, image);
      }

      return new ImageRef(image);
   }
}
