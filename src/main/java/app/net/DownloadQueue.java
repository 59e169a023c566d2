/*
 * Runs one background thread that takes CachedResource items from a shared FIFO queue. enqueue
 * adds items and wakes the worker. The worker first tries a locally cached copy for items marked
 * loading, and otherwise downloads over HTTP, retrying while the item's priority count lasts.
 * Paths ending in .pak carry a trailing two-byte checksum that is checked before the data reaches
 * readStream. One successful download also fills queued items with the same path.
 */
package app.net;

import ElviVex.http.HttpConnection;
import ElviVex.http.HttpConnectionFactory;
import app.mathutil.Checksum;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class DownloadQueue extends NetworkBase implements Runnable {
   /**
    * Created by getInstance, which also starts the worker thread on first use.
    */
   private static DownloadQueue instance;
   private Vector queue = new Vector();
   private Vector listeners = new Vector();
   private HttpConnection connection;
   public int status;

   public static DownloadQueue getInstance() {
      if (instance == null) {
         instance = new DownloadQueue();
         instance.start();
         instance.status = 0;
      }

      return instance;
   }

   public final void enqueue(CachedResource resource) {
      Vector lock = this.queue;
      synchronized(lock) {
         // An item already queued, by equals, is not added twice, but waiters are notified either
         // way.
         if (!this.queue.contains(resource)) {
            this.queue.addElement(resource);
         }

         this.queue.notifyAll();
      }
   }

   public final void start() {
      // Stopping the earlier worker first means at most one thread reads the queue.
      this.stop();
      this.thread = new Thread(this);
      this.running = true;
      this.thread.start();
   }

   public final void stop() {
      this.running = false;
      if (this.thread != null) {
         // Spins until the worker exits, notifying the queue each pass so a worker blocked in wait
         // wakes, sees running false and leaves its loop.
         while(true) {
            if (this.thread.isAlive()) {
               Vector lock = this.queue;
               synchronized(lock) {
                  this.queue.notifyAll();
               }

               Thread.yield();
               continue;
            }

            this.thread = null;
            break;
         }
      }

   }

   public final void clear() {
      Vector lock = this.queue;
      synchronized(lock) {
         this.queue.removeAllElements();
         this.queue.notifyAll();
      }
   }

   /**
    * Main download loop: takes queued resources, serves them from the local cache
    * when possible, otherwise downloads them with retries.
    */
   @Override
   public final void run() {
      while (this.running) {
         CachedResource item = null;
         
         synchronized (this.queue) {
            if (this.queue.size() <= 0) {
               try {
                  // An interrupt or wakeup just loops back to recheck running and the queue size.
                  this.queue.wait();
               } catch (Exception e) {
               }
               continue; // retry
            }
            item = (CachedResource) this.queue.firstElement();
            this.queue.removeElementAt(0);
         }

         // Try the local cache first
         if (item.loading) {
            item.resource = new Text(item.cachePath.substring(item.cachePath.lastIndexOf('/')));
            ResourceBuffer buffer = new ResourceBuffer();
            if (!buffer.loadCached(item.resource)) {
               // fall through to download
            } else {
               InputStream stream = new ByteArrayInputStream(buffer.data);
               item.readStream(stream);
               continue;
            }
         }

         this.connection = null;
         
         boolean pakMode = false;
         InputStream stream = null;
         
         Text urlText = new Text(item.cachePath);
         // The text from the last dot onward is compared with ".pak", and a path without a dot
         // never turns on pak mode.
         int dotPos = item.cachePath.lastIndexOf('.');
         if (dotPos != -1) {
            Text dotSuffix = new Text(".pak");
            if (dotSuffix.matches(urlText.substringFrom(dotPos))) {
               Session.getInstance().setPakMode(true);
               pakMode = true;
            }
         }
         
         // priority is the remaining attempt count: each pass spends one, and a success sets it to
         // zero. An item arriving with priority 0 is never downloaded.
         while (item.priority > 0) {
            item.priority--;
            try {
               if (this.networkMode == 1) {
                  // cmnet: direct connection
                  this.connection = (HttpConnection) HttpConnectionFactory.openConnection(item.cachePath);
               } else {
                  // cmwap: connect through the gateway proxy with the real host in a header
                  String temp = item.cachePath.substring(7, item.cachePath.length());
                  this.host = temp.substring(0, temp.indexOf('/'));
                  this.path = temp.substring(temp.indexOf('/'), temp.length());

                  // The request goes to the fixed gateway address with the original path, and the
                  // real host goes in the X-Online-Host header.
                  this.connection = (HttpConnection) HttpConnectionFactory.openConnection("http://10.0.0.172" + this.path);
                  this.connection.addHeader("X-Online-Host", this.host);
               }

               this.connection.addHeader("Content-Type", "application/octet-stream");
               this.connection.setMethod(HttpConnection.DEFAULT_METHOD);
               
               // Any status other than 200 spends one attempt and goes round again, and the
               // finally block still disconnects.
               int responseCode = this.connection.getResponseCode();
               if (responseCode != 200 || this.connection == null) {
                  continue; // try again while attempts remain
               }
               
               if (this.connection == null) {
                  break;
               }

               stream = this.connection.openInputStream();
               if (pakMode) {
                  Session.getInstance().setPakMode(false);
                  ResourceBuffer buffer = new ResourceBuffer();
                  buffer.readFully(stream);
                  stream.close();
                  stream = null;
                  
                  // The last two bytes of a .pak file hold its checksum
                  Checksum checksum = new Checksum();
                  // The CRC covers every byte except the last two, which readShort reads and the
                  // mask keeps in 0 to 65535.
                  checksum.update(buffer.data, buffer.data.length - 2);
                  int calcChecksum = checksum.crc;
                  
                  buffer.position = buffer.data.length - 2;
                  int fileChecksum = buffer.readShort() & 0xFFFF;
                  
                  if (calcChecksum == fileChecksum) {
                     // On a match only the payload, without the checksum bytes, goes to
                     // readStream.
                     stream = new ByteArrayInputStream(buffer.data, 0, buffer.data.length - 2);
                  } else {
                     // Checksum failed: queue the resource again
                     if (item.priority > 0) {
                        // On a mismatch the item goes back to the head of the queue if attempts
                        // remain, and the break ends this pass.
                        synchronized (this.queue) {
                           this.queue.insertElementAt(item, 0);
                           this.queue.notifyAll();
                        }
                     }
                     break;
                  }
               }

               item.readStream(stream);
               
               // Hand the loaded data to pending requests for the same resource
               synchronized (this.queue) {
                  // Walking backwards keeps indices valid during removal, and each duplicate gets
                  // a copy of the loaded value instead of a second download.
                  for (int i = this.queue.size() - 1; i >= 0; i--) {
                     CachedResource pending = (CachedResource) this.queue.elementAt(i);
                     if (pending.cachePath.equals(item.cachePath)) {
                        pending.copyFrom(item.getValue());
                        this.queue.removeElementAt(i);
                     }
                  }
               }

               stream.close();
               item.priority = 0;
               
            } catch (Exception e) {
               // While attempts remain, a failed item is also put back at the front of the queue
               // and waiters are notified.
               if (item.priority > 0) {
                  synchronized (this.queue) {
                     this.queue.insertElementAt(item, 0);
                     this.queue.notifyAll();
                  }
               }
            } finally {
               if (stream != null) {
                  try {
                     stream.close();
                  } catch (Exception ex) {
                  }
               }
               if (this.connection != null) {
                  try {
                     this.connection.connection.disconnect();
                     this.connection = null;
                  } catch (Exception ex) {
                  }
               }
            }
         }
         // Pak mode on the session is cleared once the attempts end, whatever the outcome.
         if (pakMode) {
            Session.getInstance().setPakMode(false);
         }

      }
   }
}
