/*
 * Checks ApiServiceImpl against a local MockWebServer: each test queues canned replies, calls a
 * send method with a Result callback, and waits on that Result because the reply arrives on
 * another thread. It then inspects the request the server recorded. Every test gets a freshly
 * started server, and the service is built on that server's URL.
 */
package obmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obmeren.rest.ApiConfig;
import obmeren.rest.ApiService;
import obmeren.rest.ApiServiceImpl;

public class ApiServiceImplTest {

    private MockWebServer mServer;
    private ApiService mApiService;

    @Before
    public void setUp() throws IOException {
        mServer = new MockWebServer();
        mServer.start();
        // The server must be started before url() is read; its root URL ends in a slash, so a path
        // such as contact/ is joined straight onto it.
        mApiService = new ApiServiceImpl(new ApiConfig(mServer.url("/").toString()));
    }

    @After
    public void tearDown() throws IOException {
        mServer.shutdown();
    }

    @Test
    public void getSendsQueryParametersHeadersAndNestedSegments() throws Exception {
        mServer.enqueue(new MockResponse().setBody("found"));
        Result result = new Result();
        // The trailing "5" is added after contact/ and the space in a b is percent-encoded, giving
        // /contact/5?q=a%20b.
        mApiService.sendHttpRequestGet("contact/", Collections.singletonMap("q", "a b"),
                Collections.singletonMap("X-Token", "t1"), result, "5");

        // Await before reading mBody; the latch release also makes the callback thread's write
        // visible here.
        result.await();
        assertEquals("found", result.mBody);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/contact/5?q=a%20b", request.getPath());
        assertEquals("t1", request.getHeader("X-Token"));
    }

    @Test
    public void deleteAppendsNestedSegmentsAndSendsAnyBody() throws Exception {
        mServer.enqueue(new MockResponse());
        // One reply is queued per request, since two DELETE calls follow.
        mServer.enqueue(new MockResponse());
        Result result = new Result();
        mApiService.sendHttpRequestDelete("contact/", new HashMap<String, String>(), result, "42");
        result.await();
        RecordedRequest request = mServer.takeRequest();
        assertEquals("DELETE", request.getMethod());
        assertEquals("/contact/42", request.getPath());
        assertEquals(0, request.getBodySize());

        result = new Result();
        // The JSONObject is sent as its JSON text, so the recorded body is {"name":"Ann"}.
        mApiService.sendHttpRequestDelete("contact/", new JSONObject().put("name", "Ann"),
                new HashMap<String, String>(), result, "42");
        result.await();
        request = mServer.takeRequest();
        assertEquals("/contact/42", request.getPath());
        assertEquals("{\"name\":\"Ann\"}", request.getBody().readUtf8());
    }

    @Test
    public void unreachableServerIsAFailure() throws Exception {
        // Shutting the server down first makes the connection fail, so onFailure is expected
        // instead of onResponse.
        mServer.shutdown();
        Result result = new Result();
        mApiService.sendHttpRequestGet("contact", new HashMap<String, String>(), result);

        result.await();
        assertNotNull(result.mFailure);
    }

    /**
     * Records the response body or the failure of one request.
     */
    static class Result implements ApiService.Callback {

        private final CountDownLatch mLatch = new CountDownLatch(1);
        String mBody;
        IOException mFailure;

        void await() throws InterruptedException {
            // The five-second bound turns a callback that never fires into a failed assertion
            // instead of a hung test.
            assertTrue("no callback", mLatch.await(5, TimeUnit.SECONDS));
        }

        @Override
        public void onResponse(Response rspns) throws IOException {
            // string() reads the whole body and closes it; the field is set before countDown so
            // await sees it.
            mBody = rspns.body().string();
            mLatch.countDown();
        }

        @Override
        public void onFailure(IOException ioe) {
            mFailure = ioe;
            mLatch.countDown();
        }
    }
}
