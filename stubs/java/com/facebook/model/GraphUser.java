// Stand-in for the Facebook SDK's GraphUser, for tests and local runs: a plain user profile
// (id, first and last name, optional email); name is "first last", and asMap has an "email" key
// only when an email was given.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

public class GraphUser {

    private final String id;
    private final String firstName;
    private final String lastName;
    private final String email;

    public GraphUser(String id, String firstName, String lastName, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Built from the parts; the SDK reads name from the Graph API.
        return firstName + " " + lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Map<String, Object> asMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("name", getName());
        map.put("first_name", firstName);
        map.put("last_name", lastName);
        if (email != null) {
            map.put("email", email);
        }
        return map;
    }
}
