/*
 * Contract for asynchronous HTTP calls: each method builds a request from a path, an optional JSON
 * body, headers and extra path segments, and reports the outcome later through Callback.
 * CallbackGet adapts OkHttp's callback to Callback by dropping the Call, and ApiServiceImpl uses
 * it for every verb.
 */
package obmeren.rest;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public interface ApiService {

    /**
     * Each params entry becomes a query parameter, and the nested segments are appended to the
     * path in order.
     */
    public void sendHttpRequestGet(String fullUrl,  Map<String, String> params,  Map<String, String> header, Callback callback, String... nested);
    
    public void sendHttpRequestGet(String fullUrl,  Map<String, String> header, Callback callback, String... nested);
    
    public void sendHttpRequestPost(String fullUrl, JSONObject json, Map<String, String> header, Callback callback, String... nested);
    
    public void sendHttpRequestDelete(String fullUrl,  Map<String, String> header, Callback callback, String... nested);
    
    public void sendHttpRequestDelete(String fullUrl, JSONObject json, Map<String, String> header, Callback callback, String... nested);
    
    public void sendHttpRequestPut(String fullUrl, JSONObject json, Map<String, String> header , Callback callback, String... nested);
    
    public interface Callback {

        public void onResponse(Response rspns) throws IOException;

        public void onFailure(IOException ioe);
    }

    /**
     * Forwards both outcomes unchanged, so Callback implementations run on OkHttp's callback
     * thread.
     */
    public static class CallbackGet implements okhttp3.Callback {

        ApiService.Callback mCallback;

        public CallbackGet(ApiService.Callback mCallback) {
            this.mCallback = mCallback;
        }

        @Override
        public void onResponse(Call call, Response rspns) throws IOException {
            mCallback.onResponse(rspns);
        }

        @Override
        public void onFailure(Call call, IOException ioe) {
            mCallback.onFailure(ioe);
        }
    }
}
