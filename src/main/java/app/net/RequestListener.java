/*
 * Single-method callback interface that receives an ApiRequest through onRequest.
 */
package app.net;

public interface RequestListener {
   void onRequest(ApiRequest request);
}
