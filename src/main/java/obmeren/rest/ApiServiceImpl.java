/*
 * Sends REST requests through a single OkHttp client. Every method builds its URL the same way:
 * the path from ApiConfig.buildFor, followed by each nested segment with no separator. It then
 * applies the header map, attaches any JSONObject as a UTF-8 JSON body and enqueues the call. The
 * result reaches the caller's ApiService.Callback through CallbackGet on an OkHttp thread. An
 * interceptor installed in the constructor logs the URL, method and body of every request before
 * it is sent.
 */
package obmeren.rest;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class ApiServiceImpl implements ApiService {
    
    /**
     * Content type for every body sent here, whatever the verb.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private ApiConfig mApiConfig;
    private static final Logger LOG = Logger.getLogger("ApiService");
    
    /**
     * Built once per instance and shared by all requests, so they use one connection pool and
     * dispatcher.
     */
    private final OkHttpClient mClient;

    public ApiServiceImpl(ApiConfig mApiConfig) {
        this.mApiConfig = mApiConfig;
        mClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request req = chain.request();
                LOG.info("sending http ");
                LOG.info(req.url().toString());
                LOG.info("method? = ");
                LOG.info(req.method());
                // The body is copied into a separate Buffer only for logging; bodies created here
                // from strings can be written again, so the copy does not consume what is sent.
                if(req.body() != null){
                    Buffer buffer = new Buffer();
                    req.body().writeTo(buffer);
                    LOG.info("body? ");
                    LOG.info(buffer.readUtf8());
                }
                
                // Returning the proceeded response is what actually sends the request; the
                // interceptor changes nothing in it.
                return chain.proceed(req);
            }
        }).build();
    }
    
    @Override
    public void sendHttpRequestGet(String fullUrl, Map<String, String> params, Map<String, String> header,  ApiService.Callback callback, String... nested) {
        // Nested parts are appended raw, e.g. buildFor("contact/") followed by "7" for contact 7;
        // if HttpUrl.parse cannot read the result it returns null, and newBuilder then throws in
        // the calling thread.
        StringBuilder url = new StringBuilder(mApiConfig.buildFor(fullUrl));
        for( String item:nested){
            url.append(item);
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString()).newBuilder();
        // HttpUrl encodes each key and value, so callers pass them unescaped.
        for(Map.Entry<String, String> entry : params.entrySet()){
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build())
                .headers(Headers.of(header))
                .get();
               
        // enqueue returns immediately, and the callback fires later on OkHttp's dispatcher thread.
        mClient.newCall(requestBuilder.build()).enqueue(new ApiService.CallbackGet(callback));
    }

    @Override
    public void sendHttpRequestGet(String fullUrl, Map<String, String> header, ApiService.Callback callback, String... nested) {
        StringBuilder url = new StringBuilder(mApiConfig.buildFor(fullUrl));
        for( String item:nested){
            url.append(item);
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString()).newBuilder();
       
       Request.Builder requestBuilder = new Request.Builder()
                .url(urlBuilder.build())
                .headers(Headers.of(header))
                .get();
        mClient.newCall(requestBuilder.build()).enqueue(new ApiService.CallbackGet(callback));
    }
    

    @Override
    public void sendHttpRequestPost(String fullUrl, JSONObject json,  Map<String, String> header,ApiService.Callback callback, String... nested) {
        StringBuilder url = new StringBuilder(mApiConfig.buildFor(fullUrl));
        for( String item:nested){
            url.append(item);
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString()).newBuilder();
       
        // The JSONObject is serialized with toString and sent as the POST body.
        RequestBody body = RequestBody.create(JSON, json.toString());
        
        Request request = new Request.Builder().url(urlBuilder.build())
                .headers(Headers.of(header))
                .post(body)
                .build();
        
        mClient.newCall(request).enqueue(new ApiService.CallbackGet(callback));
    }

    @Override
    public void sendHttpRequestDelete(String fullUrl, JSONObject json, Map<String, String> header,ApiService.Callback callback, String... nested) {
        StringBuilder url = new StringBuilder(mApiConfig.buildFor(fullUrl));
        for( String item:nested){
            url.append(item);
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString()).newBuilder();
       
        // Unlike the next overload, this DELETE carries a JSON body.
        RequestBody body = RequestBody.create(JSON, json.toString());
        
        Request request = new Request.Builder().url(urlBuilder.build())
                .headers(Headers.of(header))
                .delete(body)
                .build();
        
        mClient.newCall(request).enqueue(new ApiService.CallbackGet(callback));
    }

    @Override
    public void sendHttpRequestDelete(String fullUrl,  Map<String, String> header,ApiService.Callback callback, String... nested) {
        // Here the assembled string goes straight to Request.Builder.url, which throws
        // IllegalArgumentException for an unparsable URL instead of the null result seen in the
        // other methods.
        StringBuilder url = new StringBuilder(mApiConfig.buildFor(fullUrl));
        for( String item:nested){
            url.append(item);
        }
        // This overload sends no body.
        Request request = new Request.Builder().url(url.toString())
                .headers(Headers.of(header))
                .delete()
                .build();
        
        mClient.newCall(request).enqueue(new ApiService.CallbackGet(callback));
    }
    
    @Override
    public void sendHttpRequestPut(String fullUrl,  JSONObject json, Map<String, String> header, ApiService.Callback callback, String... nested) {
        StringBuilder url = new StringBuilder(mApiConfig.buildFor(fullUrl));
        for( String item:nested){
            url.append(item);
        }
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url.toString()).newBuilder();
       
        RequestBody body = RequestBody.create(JSON, json.toString());
        // PUT with the JSON body; ContactServiceImpl uses it for edits, with the id as the nested
        // segment.
        Request request = new Request.Builder().url(urlBuilder.build())
                .headers(Headers.of(header))
                .put(body)
                .build();
        
        mClient.newCall(request).enqueue(new ApiService.CallbackGet(callback));
    }

}
