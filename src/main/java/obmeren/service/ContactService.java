/*
 * Asynchronous contact operations: each method returns at once and later reports through the
 * callback interface paired with it. The callbacks separate success, a missing contact, a
 * validation failure carrying the server's message and offending keys, an internal server error,
 * and other exceptions.
 */
package obmeren.service;

import java.util.List;

import obmeren.entity.Contact;

public interface ContactService {
    
    public void getContacts(getContactCallback mCallback);
    
    /**
     * The callback comes first and the id second, the reverse of the argument order in the create
     * and edit methods.
     */
    public void getContactById(getContactByIdCallback mCallback, String id);
    
    public void createContact(Contact mContact, CreateContactcallback callContactcallback);
    public void editContact(Contact mContact, EditContactcallback callContactcallback);
    
    
    public interface getContactCallback{
        public void onGetContacts(List<Contact> contacts);
        
        public void onErrorGetContacts(Exception e);
    }
    
    public interface getContactByIdCallback{
        public void onGetContacts(Contact contact);
        
        public void onNotFound();
        
        public void onErrorGetContacts(Exception e);
    }
    
    public interface CreateContactcallback{
        public void onContactsaved(Contact contact);
        
        public void onErrorInternal();
        
        public void onErrorGetContacts(Exception e);
        
        public void onBadRequest(String message, List<Object> errors);
    }
    
    public interface EditContactcallback{
        public void onContactEdited(Contact contact);
        
        public void onErrorInternal();
        
        public void onErrorEditContacts(Exception e);
        
        public void onBadRequest(String message, List<Object> errors);
    }
}
