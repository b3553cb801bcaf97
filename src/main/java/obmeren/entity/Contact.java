/*
 * Plain data holder for one contact: four string fields, each read and written only through its
 * getter and setter, and a no-argument constructor so an instance can be created empty and filled
 * field by field.
 */
package obmeren.entity;

/**
 * A contact as the server sends and takes it; mapped by Jackson.
 */
public class Contact {

    private String id;
    private String name;
    private String email;
    private String phone;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
