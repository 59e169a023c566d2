/*
 * Builds the query string for one API call: setParams stores method, action and signature, params
 * are serialized as JSON and, while encrypted is true, run through Encryptor, and toString
 * assembles and caches the final string.
 */
package app.net;

import engine.Actor;
import engine.BaseRenderer;
import app.json.JsonObject;
import app.mathutil.Md5;
import app.mathutil.Text;
import app.settings2.Settings2;
import app.texture.Encryptor;

public class ApiRequest extends BaseRenderer {
   public int timeout;
   public Actor config;
   public DownloadWorker encoder;
   public Text body;
   public boolean compressed = false;
   public boolean encrypted = true;
   public int version;
   public int connectTimestamp;
   public String cachedQuery;
   public RequestTag tag;
   public String method;
   public String action;
   public String signature;
   public JsonObject params;
   public String checksum;

   /**
    * Returns the MD5 of the given text's value, wrapped in a new Text.
    */
   public static Text decodeSource(Text source) {
      return new Text(Md5.md5(source.value));
   }

   public final void setBody(Text query) {
      this.cachedQuery = query.value;
   }

   public final void setParams(Text method, Text action, Text signature) {
      this.method = method.value;
      this.action = action.value;
      this.signature = signature.value;
   }

   public final Text encodeParams() {
      Text encoded = new Text(this.params.toString());
      String paramsLine = "p=" + encoded.value;
      if (this.encrypted) {
         encoded = Encryptor.encrypt(Text.encode(encoded));
      }

      return encoded;
   }

   @Override
   public String toString() {
      // The query is built only once, and a value from setBody or an earlier call is returned as
      // is, so later changes to params have no effect.
      if (this.cachedQuery == null) {
         this.checksum = Md5.md5(this.method + this.action + this.signature + Settings2.getDefaultId());
         Text encoded = this.params != null ? this.encodeParams() : null;
         this.cachedQuery = "m=" + this.method + "&a=" + this.action + "&s=" + this.signature + (this.params != null ? "&p=" + encoded.value : "") + "&v=" + this.checksum;
         // Every action except login and register gets the stored auth key appended.
         if (!this.action.equals("login") && !this.action.equals("register")) {
            this.cachedQuery = this.cachedQuery + "&auth=" + Settings2.key;
         }
      }

      return this.cachedQuery;
   }
}
