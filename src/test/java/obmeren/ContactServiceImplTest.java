/*
 * Checks ContactServiceImpl over the real ApiServiceImpl and a MockWebServer, so each test covers
 * both the HTTP request the service sends and which callback it chooses for a given status and
 * body. reply queues exactly one canned response and hands back a fresh Recorder, and it must run
 * before the service call. The test then waits on the Recorder and compares the recorded event
 * name and value. Tests that make several calls take a new Recorder for each, because its latch
 * releases only once.
 */
package obmeren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import obmeren.entity.Contact;
import obmeren.rest.ApiConfig;
import obmeren.rest.ApiServiceImpl;
import obmeren.service.ContactService;
import obmeren.service.ContactServiceImpl;

public class ContactServiceImplTest {

    private MockWebServer mServer;
    private ContactService mService;

    @Before
    public void setUp() throws IOException {
        mServer = new MockWebServer();
        mServer.start();
        mService = new ContactServiceImpl(new ApiServiceImpl(new ApiConfig(mServer.url("/").toString())));
    }

    @After
    public void tearDown() throws IOException {
        mServer.shutdown();
    }

    private Recorder reply(int code, String body) {
        mServer.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        return new Recorder();
    }

    private static Contact contact(String id, String name) {
        Contact contact = new Contact();
        contact.setId(id);
        contact.setName(name);
        contact.setEmail(name.toLowerCase() + "@example.com");
        contact.setPhone("555-0100");
        return contact;
    }

    @Test
    public void listGivesEveryContact() throws Exception {
        // Replies wrap their payload in a data key; here it is an array of two partial contacts
        // with no email or phone.
        Recorder r = reply(200, "{\"data\":[{\"id\":\"1\",\"name\":\"Ann\"},{\"id\":\"2\",\"name\":\"Bob\"}]}");
        mService.getContacts(r);

        assertEquals("onGetContacts", r.await());
        List<Contact> contacts = (List<Contact>) r.mValue;
        assertEquals(2, contacts.size());
        assertEquals("Ann", contacts.get(0).getName());
        assertEquals("2", contacts.get(1).getId());
        RecordedRequest request = mServer.takeRequest();
        assertEquals("GET", request.getMethod());
        // The list path has no trailing slash, unlike the by-id path /contact/42.
        assertEquals("/contact", request.getPath());
    }

    @Test
    public void listReplyThatIsNotJsonIsAnError() throws Exception {
        // A 200 status whose body is not JSON still ends in the error callback, not the list
        // callback.
        Recorder r = reply(200, "not json");
        mService.getContacts(r);

        assertEquals("onErrorGetContacts", r.await());
    }

    @Test
    public void getByIdGivesTheContact() throws Exception {
        Recorder r = reply(200, "{\"data\":{\"id\":\"42\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}}");
        // The callback comes before the id here, the opposite order from the create and edit
        // calls.
        mService.getContactById(r, "42");

        assertEquals("onGetContact", r.await());
        // onGetContact is the name the Recorder gives the onGetContacts(Contact) overload, to tell
        // it apart from the list form.
        Contact contact = (Contact) r.mValue;
        assertEquals("42", contact.getId());
        assertEquals("ann@example.com", contact.getEmail());
        RecordedRequest request = mServer.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/contact/42", request.getPath());
    }

    @Test
    public void getByIdWithoutDataIsNotFound() throws Exception {
        // A 404 body with no data key ends in onNotFound rather than the error callback.
        Recorder r = reply(404, "{\"statusCode\":404,\"message\":\"missing\"}");
        mService.getContactById(r, "9");

        assertEquals("onNotFound", r.await());
    }

    @Test
    public void createPostsTheContact() throws Exception {
        Recorder r = reply(201, "{\"data\":{\"id\":\"1\",\"name\":\"Ann\"}}");
        Contact ann = contact(null, "Ann");
        mService.createContact(ann, r);

        assertEquals("onContactsaved", r.await());
        // Contact does not override equals, so this checks identity: the callback gets back the
        // very object passed in, not one parsed from the reply, whose id is 1 while ann's is null.
        assertEquals(ann, r.mValue);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/contact", request.getPath());
        // The body is parsed rather than compared as text, so field order does not matter.
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("Ann", body.getString("name"));
        assertEquals("ann@example.com", body.getString("email"));
        assertEquals("555-0100", body.getString("phone"));
    }

    @Test
    public void createReportsEveryErrorStatus() throws Exception {
        // A 400 reply carries the message and the invalid keys under validation.keys; both are
        // passed to onBadRequest.
        Recorder r = reply(400, "{\"statusCode\":400,\"message\":\"name is empty\",\"validation\":{\"keys\":[\"name\"]}}");
        mService.createContact(contact(null, ""), r);
        assertEquals("onBadRequest", r.await());
        assertEquals("name is empty", r.mValue);
        // The cast makes Arrays.asList build a List<Object>, the type of mErrors.
        assertEquals(Arrays.asList((Object) "name"), r.mErrors);

        r = reply(500, "{\"statusCode\":500}");
        mService.createContact(contact(null, "Ann"), r);
        assertEquals("onErrorInternal", r.await());

        r = reply(401, "{\"statusCode\":401,\"message\":\"no token\"}");
        mService.createContact(contact(null, "Ann"), r);
        // A 401 gets no dedicated callback here; it arrives as an exception whose message is the
        // status code, a space and the server message, 401 no token.
        assertEquals("onErrorGetContacts", r.await());
        assertEquals("401 no token", ((Exception) r.mValue).getMessage());
    }

    @Test
    public void editPutsTheContactWithItsIdInThePath() throws Exception {
        Recorder r = reply(200, "{\"data\":{\"id\":\"7\",\"name\":\"Bob\"}}");
        Contact bob = contact("7", "Bob");
        mService.editContact(bob, r);

        assertEquals("onContactEdited", r.await());
        assertEquals(bob, r.mValue);
        RecordedRequest request = mServer.takeRequest();
        assertEquals("PUT", request.getMethod());
        // The id goes into the path, 7 giving /contact/7, and is left out of the JSON body.
        assertEquals("/contact/7", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertFalse(body.has("id"));
        assertEquals("Bob", body.getString("name"));

        r = reply(404, "{\"statusCode\":404,\"message\":\"contact 7 not found\"}");
        mService.editContact(bob, r);
        // On edit a 404 goes to onErrorEditContacts, unlike the by-id lookup, which maps 404 to
        // onNotFound.
        assertEquals("onErrorEditContacts", r.await());
    }

    /**
     * Implements every contact callback and records the one that fires.
     */
    static class Recorder implements ContactService.getContactCallback, ContactService.getContactByIdCallback,
            ContactService.CreateContactcallback, ContactService.EditContactcallback {

        /**
         * Released once by whichever callback fires first; later callbacks would overwrite the
         * fields but not release it again.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        private String mEvent;
        Object mValue;
        List<Object> mErrors;

        /**
         * Fields are set before countDown so the thread returning from await sees them.
         */
        private void fire(String event, Object value) {
            mEvent = event;
            mValue = value;
            mLatch.countDown();
        }

        String await() throws InterruptedException {
            assertTrue("no callback", mLatch.await(5, TimeUnit.SECONDS));
            return mEvent;
        }

        @Override
        public void onGetContacts(List<Contact> contacts) {
            fire("onGetContacts", contacts);
        }

        @Override
        public void onGetContacts(Contact contact) {
            fire("onGetContact", contact);
        }

        @Override
        public void onNotFound() {
            fire("onNotFound", null);
        }

        @Override
        public void onErrorGetContacts(Exception e) {
            fire("onErrorGetContacts", e);
        }

        @Override
        public void onContactsaved(Contact contact) {
            fire("onContactsaved", contact);
        }

        @Override
        public void onContactEdited(Contact contact) {
            fire("onContactEdited", contact);
        }

        @Override
        public void onErrorInternal() {
            fire("onErrorInternal", null);
        }

        @Override
        public void onErrorEditContacts(Exception e) {
            fire("onErrorEditContacts", e);
        }

        @Override
        public void onBadRequest(String message, List<Object> errors) {
            // mErrors is set before fire so it is visible once await returns; no other callback
            // touches it.
            mErrors = errors;
            fire("onBadRequest", message);
        }
    }
}
