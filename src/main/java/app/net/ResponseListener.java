/*
 * Callback given a response and its source; PostQueue passes itself or the request.
 */
package app.net;

public interface ResponseListener {
   void onResponse(Object source, Object response);
}
