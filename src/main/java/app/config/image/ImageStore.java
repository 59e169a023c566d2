package app.config.image;

import app.mathutil.Response;
import app.mathutil.Text;
import engine.Actor;
import java.util.Hashtable;

/**
 * The pictures fetched by address (players' avatars, reward icons), each loaded once and shared by
 * every view that shows it.
 */
public final class ImageStore extends Actor {
   public Hashtable byAddress = new Hashtable();

   /**
    * The picture at this address; the first request queues its load, with current (the picture the
    * view shows now, may be null) shown until it has arrived. An empty address keeps current.
    */
   public final ImageRef request(Text address, Response current) {
      if (address == null || address.value == null || address.value.trim().length() == 0) {
         return new ImageRef(current);
      }

      Response image = (Response)this.byAddress.get(address.value);
      if (image == null) {
         image = new Response();
         image.initialize(address, current);
         this.byAddress.put(address.value, image);
      }

      return new ImageRef(image);
   }
}
