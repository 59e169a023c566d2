/*
 * Shared base for the game renderer. It holds the lock and the frameReady and idle flags that
 * GameLoopThread and GameRenderer use to hand frames to each other. It also keeps lists of sprites
 * and GL texture names whose GL work waits for the GL thread.
 */
package zenlavia.render;

import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import app.resource.loader.AsyncLoader;
import app.mathutil.IntList;
import app.mathutil.ObjectList;

import app.render2.HLTexture;

public abstract class BaseRenderer implements GLSurfaceView.Renderer {
   public ObjectList sprites = new ObjectList();
   public IntList textures = new IntList();
   /**
    * Guards frameReady and idle. Waiters on it are woken by notifyAll whenever the flags change.
    */
   public Object lock = new Object();
   public boolean frameReady = false;
   public boolean idle = true;

   /**
    * Marks a frame ready from any thread and wakes a renderer blocked on the lock.
    */
   public final void requestFrame() {
      synchronized(this.lock) {
         this.frameReady = true;
         this.idle = false;
         this.lock.notifyAll();
      }

      Thread.yield();
   }

   public final void releaseSprites() {
      synchronized(this.sprites) {

         // Walking backwards keeps removeAt from shifting entries not yet visited. A sprite whose
         // ensureLoaded returns false stays in the list for a later frame.
         for(int index = this.sprites.size() - 1; index >= 0; --index) {
            if(((HLTexture)this.sprites.get(index)).ensureLoaded(engine.BaseRenderer.gl)) {
               this.sprites.removeAt(index);
            }
         }
      }

      // Runs after the sprite list's lock is released.
      AsyncLoader.wakeWorker();
   }

   public final void deleteTextures() {
      synchronized(this.textures) {

         // Each name is removed right after its deletion, so it is never deleted twice. This uses
         // the engine's stored GL handle, so it runs from onDrawFrame on the GL thread.
         for(int index = this.textures.values.length - 1; index >= 0; --index) {
            IntBuffer buffer = IntBuffer.allocate(1);
            buffer.put(0, this.textures.values[index]);
            engine.BaseRenderer.gl.glDeleteTextures(1, buffer);
            this.textures.removeAt(index);
         }

      }
   }

   public final boolean hasSprites() {
      synchronized(this.sprites) {

         for(int index = this.sprites.size() - 1; index >= 0; --index) {
            HLTexture texture = (HLTexture)this.sprites.get(index);
            if(texture.bytes != null) {
               byte[] bytes = texture.bytes;
            }
         }

      }

      // The result only reports whether any sprite is still pending.
      return this.sprites.size() > 0;
   }

}
