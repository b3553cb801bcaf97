/*
 * Command-line client that runs one contact command (list, get, create or edit) against a REST
 * server and prints the result. main builds a ContactServiceImpl over an ApiServiceImpl, picks the
 * command from the arguments and hands the service a callback. The request runs asynchronously, so
 * main returns at once. The callback then runs later on an HTTP thread, prints JSON or an error
 * line, and ends the process through System.exit. Status 0 means success and 1 means any error or
 * bad usage.
 */
package obmeren;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

import obmeren.entity.Contact;
import obmeren.rest.ApiConfig;
import obmeren.rest.ApiServiceImpl;
import obmeren.service.ContactService;
import obmeren.service.ContactServiceImpl;

/**
 * Entry point: runs one contact command against the server named by the system property api.url
 * and exits when its result is printed.
 */
public class ObmeRen {

    /**
     * One mapper serves both main, which parses JSON arguments into Contact, and the callbacks,
     * which print results; Jackson's ObjectMapper can be shared between threads once configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * @param args the command line arguments: list, get ID, create JSON or edit JSON
     */
    public static void main(String[] args) throws IOException {
        ContactService service = new ContactServiceImpl(new ApiServiceImpl(
                new ApiConfig(System.getProperty("api.url", "http://localhost:3000/"))));
        // The command and its argument count, such as get2 for get ID.
        String command = args.length == 1 || args.length == 2 ? args[0] + args.length : "";
        // A wrong argument count gives an empty command, as with no arguments or three; a known
        // name with the wrong count also falls to the usage message, e.g. list with an extra
        // argument becomes list2.
        switch (command) {
            case "list1":
                service.getContacts(new ContactService.getContactCallback() {
                    @Override
                    public void onGetContacts(List<Contact> contacts) {
                        // An empty list prints nothing and still exits with status 0.
                        for (Contact contact : contacts) {
                            System.out.println(json(contact));
                        }
                        // Exits directly because every contact was already printed; calling exit
                        // would print an extra empty line.
                        System.exit(0);
                    }

                    @Override
                    public void onErrorGetContacts(Exception e) {
                        exit(1, e.getMessage());
                    }
                });
                break;
            case "get2":
                service.getContactById(new ContactService.getContactByIdCallback() {
                    @Override
                    public void onGetContacts(Contact contact) {
                        exit(0, json(contact));
                    }

                    @Override
                    public void onNotFound() {
                        exit(1, "not found");
                    }

                    @Override
                    public void onErrorGetContacts(Exception e) {
                        exit(1, e.getMessage());
                    }
                }, args[1]);
                break;
            case "create2":
                // A malformed JSON argument makes readValue throw before any request is sent, and
                // the exception leaves main, which declares IOException.
                service.createContact(MAPPER.readValue(args[1], Contact.class), new ContactService.CreateContactcallback() {
                    @Override
                    public void onContactsaved(Contact contact) {
                        exit(0, json(contact));
                    }

                    @Override
                    public void onErrorInternal() {
                        exit(1, "internal server error");
                    }

                    @Override
                    public void onErrorGetContacts(Exception e) {
                        exit(1, e.getMessage());
                    }

                    @Override
                    public void onBadRequest(String message, List<Object> errors) {
                        // The output is the server's message followed by the offending keys
                        // rendered as a JSON array.
                        exit(1, message + " " + new JSONArray(errors));
                    }
                });
                break;
            case "edit2":
                // The JSON must carry an id, because the service sends it in the URL rather than
                // the body.
                service.editContact(MAPPER.readValue(args[1], Contact.class), new ContactService.EditContactcallback() {
                    @Override
                    public void onContactEdited(Contact contact) {
                        exit(0, json(contact));
                    }

                    @Override
                    public void onErrorInternal() {
                        exit(1, "internal server error");
                    }

                    @Override
                    public void onErrorEditContacts(Exception e) {
                        exit(1, e.getMessage());
                    }

                    @Override
                    public void onBadRequest(String message, List<Object> errors) {
                        exit(1, message + " " + new JSONArray(errors));
                    }
                });
                break;
            default:
                exit(1, "usage: java -jar obmeren.jar list | get ID | create JSON | edit JSON");
        }
    }

    /**
     * A serialization failure yields the exception message instead of JSON, so a line is still
     * printed and the caller's exit status is unchanged.
     */
    private static String json(Contact contact) {
        try {
            return MAPPER.writeValueAsString(contact);
        } catch (JsonProcessingException e) {
            return e.getMessage();
        }
    }

    /**
     * Prints the result and ends the program, which OkHttp's dispatcher thread would keep alive.
     */
    private static void exit(int status, String text) {
        System.out.println(text);
        System.exit(status);
    }
}
