package app.config.assets;

import engine.Actor;
import app.mathutil.RenderContext;
import app.mathutil.Response;
import app.mathutil.Text;

/**
 * The images the screens fetch by name, each fetched once and kept by its name.
 */
public final class TextureCache extends Actor {
   public RenderContext pictures = new RenderContext();

   /**
    * The picture of this name; a name asked for the first time starts its fetch, showing previous
    * until it has arrived.
    */
   public final Picture load(Text name, Response previous) {
      Picture picture = (Picture)this.pictures.get(name.value);
      if(picture == null) {
         picture = new Picture();
         picture.name = name;
         picture.image = new Response();
         picture.image.initialize(name, previous);
         this.pictures.put(name.value, picture);
      }

      return picture;
   }
}
