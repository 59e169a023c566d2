/*
 * Sends multipart POST requests one at a time on a background thread fed by a shared queue.
 * restart stops any running worker and starts a new one, and enqueue appends a request and wakes
 * the worker. The request body is used as the host and path of the URL. The multipart text,
 * optional attachment and closing boundary are then written in that order. A 200 reply is read
 * fully, inflated if gzipped, parsed as JSON and passed to the listeners, and other codes or
 * exceptions go to errorListener.
 */
package app.net;

import ElviVex.http.HttpConnection;
import ElviVex.http.HttpConnectionFactory;
import app.json.JsonObject;
import app.mathutil.Text;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class PostQueue extends NetworkBase implements Runnable {
   private Vector queue = new Vector();
   /**
    * One-shot listener: it gets the first parsed response and is then cleared, so it must be set
    * again for each request it should see.
    */
   public ResponseListener listener;

   public final void restart() {
      this.running = false;
      if (this.thread != null) {
         // Waits for the old worker to exit, notifying the queue each pass so a worker blocked in
         // wait wakes and sees running false.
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

      this.thread = new Thread(this);
      this.running = true;
      this.thread.start();
   }

   public final void enqueue(MultipartRequest request) {
      Vector lock = this.queue;
      synchronized(lock) {
         this.queue.addElement(request);
         this.queue.notifyAll();
      }
   }

   @Override
   public final void run() {
      while (this.running) {
         MultipartRequest request;
         synchronized(this.queue) {
            if (this.queue.size() <= 0) {
               try {
                  this.queue.wait();
               } catch (Exception e) {
               }
               continue;
            }

            request = (MultipartRequest)this.queue.firstElement();
            this.queue.removeElementAt(0);
         }

         InputStream data = null;
         HttpConnection httpCtx = null;

         // The body runs once, so each request gets one attempt, and setting retryCount to zero
         // after a success also ends it.
         for (int retryCount = 1; retryCount > 0; retryCount--) {
            try {
               String connAddr = "http://" + request.body;
               httpCtx = (HttpConnection) HttpConnectionFactory.openConnection(connAddr);

               httpCtx.setMethod("POST");
               httpCtx.addHeader("Accept-Charset", "UTF-8");
               httpCtx.addHeader("Content-Type", "multipart/form-data; boundary=---------7d4a6d158c9");

               byte[] boundaryBytes = Text.toBytes(request.toString());
               // The closing delimiter is two dashes, the boundary from the Content-Type header,
               // and two trailing dashes.
               byte[] attachmentBytes = Text.toBytes("\r\n-----------7d4a6d158c9--\r\n");
               byte[] attachmentHeaderBytes = null;
               if (request.data != null) {
                  attachmentHeaderBytes = Text.toBytes(request.attachmentHeader());
               }

               OutputStream out = httpCtx.openOutputStream();
               DataOutputStream dout = new DataOutputStream(out);

               dout.write(boundaryBytes);
               // The attachment header and raw bytes are written only when the request has data.
               if (request.data != null) {
                  dout.write(attachmentHeaderBytes);
                  dout.write(request.data);
               }

               dout.write(attachmentBytes);
               out.close();

               int responseCode = httpCtx.getResponseCode();
               if (responseCode == 200) {
                  JsonObject responseJson;
                  try {
                     data = httpCtx.openInputStream();

                     httpCtx.connection.getContentLength();

                     ByteArrayOutputStream bout = new ByteArrayOutputStream();
                     byte[] buffer = new byte[1024];

                     // Reads in 1024-byte chunks until end of stream, and short reads write only
                     // the bytes received, so bout holds the whole body.
                     int bytesRead = data.read(buffer, 0, buffer.length);
                     while (bytesRead != -1) {
                        if (bytesRead != 1024) {
                           bout.write(buffer, 0, bytesRead);
                           bytesRead = data.read(buffer, 0, buffer.length);
                        } else {
                           bout.write(buffer);
                           bytesRead = data.read(buffer, 0, buffer.length);
                        }
                     }

                     byte[] responseData = bout.toByteArray();
                     bout.close();

                     // Gzip replies are inflated before the bytes are decoded to text.
                     responseData = Inflater.isGzip(responseData) ? Inflater.inflate(responseData) : responseData;
                     String jsonStr = Text.fromBytes(responseData).value;

                     responseJson = new JsonObject(jsonStr);
                     retryCount = 0;
                  } catch (Exception e) {
                     // Any read, inflate or parse failure becomes a plain exception, which the
                     // outer catch reports to errorListener.
                     throw new Exception();
                  }

                  if (this.listener != null) {
                     this.listener.onResponse(this, responseJson);
                     this.listener = null;
                  }

                  if (this.successListener != null) {
                     this.successListener.onResponse(request, responseJson);
                  }

                  if (request.tag != null) {
                     RequestTag tag = request.tag;
                  }

                  retryCount = 0;
               } else if (this.errorListener != null) {
                  this.errorListener.onRequest(request);
               }
            } catch (Exception e) {
               if (this.errorListener != null) {
                  this.errorListener.onRequest(request);
               }
            } finally {
               // Stream and connection are released after every attempt, and errors while
               // releasing them are ignored.
               if (data != null) {
                  try {
                     data.close();
                  } catch (Exception xe) {
                  }
               }

               if (httpCtx != null) {
                  try {
                     httpCtx.connection.disconnect();
                  } catch (Exception xe) {
                  }
               }
            }
         }
      }
   }
}
