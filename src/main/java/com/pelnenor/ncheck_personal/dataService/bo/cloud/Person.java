package com.pelnenor.ncheck_personal.dataService.bo.cloud;

/**
 * A person known to the cloud server, read from JSON. Any name part or the email may be null.
 */
public class Person {

    private String firstName;
    private String lastName;
    private String email;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }
}
