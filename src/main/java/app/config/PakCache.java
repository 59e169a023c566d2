/*
 * Caches loaded pak sprite files in a stack of layers, each a map from name to SpriteFile. Lookups
 * check the newest layer first. A miss loads name plus ".pak" into the newest layer, so popping a
 * layer drops every file loaded since the matching push. At least one layer must be pushed before
 * any lookup.
 */
package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;

public final class PakCache extends Actor {
   public ObjectList layers = null;

   // Searches the layers from the top down; a missing pak is loaded into the top layer.
   private SpriteFile loadPak(Text name, Sprite target, boolean direct) {
      int index = this.layers.size();

      SpriteFile file;
      while(true) {
         --index;
         if(index < 0) {
            file = null;
            break;
         }

         RenderContext layer = (RenderContext)this.layers.get(index);
         if(layer.hasKey(name)) {
            file = (SpriteFile)layer.get(name);
            break;
         }
      }

      // On a miss the file is stored under the bare name, without ".pak", so later lookups with
      // the same name hit.
      if(file == null) {
         int topIndex = this.layers.size() - 1;
         RenderContext topLayer = (RenderContext)this.layers.get(topIndex);
         Text path = name.append(".pak");
         file = new SpriteFile();
         if(direct) {
            file.loadResource(path);
         } else {
            file.loadWithListener(path, target);
         }

         topLayer.put(name, file);
      }

      return file;
   }

   /**
    * Both sprite getters load through the listener with target; getPak loads directly and passes
    * no sprite.
    */
   public final Sprite getPakById(int id, Sprite target) {
      Text name = Text.valueOf(id);
      return Sprite.create(this.loadPak(name, target, false));
   }

   public final Sprite getPakByName(Text name, Sprite target) {
      return Sprite.create(this.loadPak(name, target, false));
   }

   public final SpriteFile getPak(Text name) {
      return this.loadPak(name, (Sprite)null, true);
   }

   public final void popLayer() {
      int topIndex = this.layers.size() - 1;
      this.layers.removeAt(topIndex);
   }

   public final void pushLayer() {
      RenderContext layer = new RenderContext();
      this.layers.add(layer);
   }

   public PakCache() {
      this.layers = new ObjectList();
   }
}
