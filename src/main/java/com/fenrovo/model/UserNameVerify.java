package com.fenrovo.model;

public class UserNameVerify {
    /**
     * Sample username verify response:
     {
         "valid": false,
         "message": "Email is already registered. Please login with your password."
     }
     */
    public boolean valid;
    /**
     * In the sample, message gives the reason when valid is false.
     */
    public String message;

}
