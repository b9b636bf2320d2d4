/*
 * Pairs a store response code with its message. Only code 0 counts as success, so a code of 7 or
 * -1 makes isFailure true. The fields are package-private, open to the store package.
 */
package com.ixtebex.mobile.platform.store;

/**
 * The outcome of a store operation: response 0 is success, anything else a failure.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
}
