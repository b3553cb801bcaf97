/*
 * Implements contact operations as JSON REST calls through ApiService and decodes each reply
 * inside the HTTP callback. List and lookup read the reply's data field with org.json and map it
 * to Contact with Jackson. Create and edit serialize the Contact with Jackson, reshape it with
 * org.json, and judge the reply by whether it holds a statusCode field. The HTTP status of the
 * response itself is never inspected, only its JSON body.
 */
package obmeren.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import obmeren.entity.Contact;
import obmeren.rest.ApiService;

public class ContactServiceImpl implements ContactService{
    
    ApiService mApiService;

    public ContactServiceImpl(ApiService mApiService) {
        this.mApiService = mApiService;
    }

    @Override
    public void getContacts(ContactService.getContactCallback mCallback) {
        // GET on the contact path with no headers and no nested segment.
        mApiService.sendHttpRequestGet("contact", new HashMap(), new ApiService.Callback() {

            @Override
            public void onResponse(Response rspns) throws IOException {
                // The body can be read only once, so it is kept as a string for both parsing
                // steps.
                String src = rspns.body().string();
                
                String sourceData = "[]";
                try{
                    // The reply must be an object whose data field is an array, e.g.
                    // {"data":[...]}. Non-JSON text, a missing field or a non-array is wrapped in
                    // IOException and routed through onFailure to onErrorGetContacts.
                    JSONObject data = new JSONObject(src);
                    sourceData = data.getJSONArray("data").toString();
                }catch(Exception e ){
                    this.onFailure(new IOException(e));
                    return;
                }
                
                try{
                    // An empty array yields an empty list; a mapping failure, or an exception
                    // thrown by onGetContacts itself, lands in onErrorGetContacts.
                    List<Contact> rs = new ObjectMapper().readValue(sourceData, new TypeReference<List<Contact>>() { });
                    mCallback.onGetContacts(rs);
                }catch(Exception e){
                    mCallback.onErrorGetContacts(e);
                }
            }

            @Override
            public void onFailure(IOException ioe) {
                mCallback.onErrorGetContacts(ioe);
            }
            
        });
    }

    @Override
    public void getContactById(getContactByIdCallback mCallback, String id) {
        // The id is the nested segment, so id 7 requests buildFor("contact/") followed by 7.
        mApiService.sendHttpRequestGet("contact/", new HashMap(), new ApiService.Callback() {

            @Override
            public void onResponse(Response rspns) throws IOException {
                String src = rspns.body().string();
                
                String sourceData = "[]";
                try{
                    JSONObject data = new JSONObject(src);
                    // Any reply without a data key counts as not found. A data value that is not
                    // an object, such as null, fails getJSONObject and takes the error path
                    // instead.
                    if(!data.has("data")){
                        mCallback.onNotFound();
                        return;
                    }
                    
                    sourceData = data.getJSONObject("data").toString();
                }catch(Exception e ){
                    this.onFailure(new IOException(e));
                    return;
                }
                
                try{
                    Contact rs = new ObjectMapper().readValue(sourceData, Contact.class);
                    mCallback.onGetContacts(rs);
                }catch(Exception e){
                    mCallback.onErrorGetContacts(e);
                }
            }

            @Override
            public void onFailure(IOException ioe) {
                mCallback.onErrorGetContacts(ioe);
            }
            
        }, id);
    }

    @Override
    public void createContact(Contact contact, ContactService.CreateContactcallback callContactcallback) {
        try {
            // Jackson produces the JSON and org.json re-parses it, because ApiService takes a
            // JSONObject body.
            String raw = new ObjectMapper().writeValueAsString(contact);
            JSONObject o = new JSONObject(raw);
            
            mApiService.sendHttpRequestPost("contact", o, new HashMap<>(), new ApiService.Callback() {
                @Override
                public void onResponse(Response rspns) throws IOException {
                    JSONObject response;
                    try{
                        response = new JSONObject(rspns.body().string());
                    }catch(Exception e){
                        this.onFailure(new IOException(e));
                        return;
                    }
                    
                    // The absence of statusCode means success; the callback receives the contact
                    // that was passed in, and the reply's other fields are not decoded.
                    if(!response.has("statusCode")){
                        callContactcallback.onContactsaved(contact);
                    }else{
                        // A statusCode that is not a number makes getInt throw JSONException,
                        // which is not caught here and reaches no callback.
                        int statusCode = response.getInt("statusCode");
                        // Status codes other than 400 and 500 reach the error callback with the
                        // server's message.
                        switch (statusCode) {
                            case 400:
                                // A 400 reply must hold validation.keys as an array and a message.
                                // For example,
                                // {"statusCode":400,"message":m,"validation":{"keys":[k]}} gives
                                // onBadRequest(m, [k]); toList turns the keys into plain Java
                                // values.
                                JSONArray keys = response.getJSONObject("validation").getJSONArray("keys");
                                
                                List<Object> data = keys.toList();
                                String msg = response.getString("message");
                                callContactcallback.onBadRequest(msg, data);
                                break;
                            case 500:
                                callContactcallback.onErrorInternal();
                                break;
                            default:
                                callContactcallback.onErrorGetContacts(new IOException(statusCode + " " + response.optString("message")));
                        }
                    }
                }

                @Override
                public void onFailure(IOException ioe) {
                    callContactcallback.onErrorGetContacts(ioe);
                }
            });
        } catch (JsonProcessingException ex) {
            // Only serialization can throw this checked exception; it is logged and reported
            // synchronously, before any request is sent.
            Logger.getLogger(ContactServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            
            callContactcallback.onErrorGetContacts(ex);
        }
    }

    @Override
    public void editContact(Contact mContact, ContactService.EditContactcallback callContactcallback) {
        try {
            String raw = new ObjectMapper().writeValueAsString(mContact);
            JSONObject o = new JSONObject(raw);
            // The id travels in the URL, not the body. It is read from the serialized copy and
            // removed there, so mContact keeps it. A missing or non-string id makes getString
            // throw JSONException, which the catch below does not handle.
            String id = o.getString("id");
            o.remove("id");
            
            // PUT to contact/ plus the id, with the remaining fields as the body; e.g. id 7 gives
            // buildFor("contact/") followed by 7.
            mApiService.sendHttpRequestPut("contact/", o, new HashMap<>(), new ApiService.Callback() {
                @Override
                public void onResponse(Response rspns) throws IOException {
                    JSONObject response;
                    try{
                        response = new JSONObject(rspns.body().string());
                    }catch(Exception e){
                        this.onFailure(new IOException(e));
                        return;
                    }
                    
                    if(!response.has("statusCode")){
                        callContactcallback.onContactEdited(mContact);
                    }else{
                        // Same status dispatch as createContact, except that other codes and
                        // failures go to onErrorEditContacts.
                        int statusCode = response.getInt("statusCode");
                        switch (statusCode) {
                            case 400:
                                JSONArray keys = response.getJSONObject("validation").getJSONArray("keys");
                                
                                List<Object> data = keys.toList();
                                String msg = response.getString("message");
                                callContactcallback.onBadRequest(msg, data);
                                return;
                            case 500:
                                callContactcallback.onErrorInternal();
                                break;
                            default:
                                callContactcallback.onErrorEditContacts(new IOException(statusCode + " " + response.optString("message")));
                        }
                    }
                }

                @Override
                public void onFailure(IOException ioe) {
                    callContactcallback.onErrorEditContacts(ioe);
                }
            }, id);
        } catch (JsonProcessingException ex) {
            // As in createContact, the error is reported before any request is sent.
            Logger.getLogger(ContactServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            
            callContactcallback.onErrorEditContacts(ex);
        }
    }

    
    
}
