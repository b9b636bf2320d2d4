/*
 * Carries a BillingResult inside a checked exception, so billing failures can be thrown and caught
 * with their response code and message intact; every constructor ends in the one that stores the
 * result.
 */
package com.ixtebex.mobile.platform.store;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An Exception always wraps a {@link BillingResult} object.
 */
public class IabException extends Exception {
	
	BillingResult result;
	
    /** Creates a new IAB exception with the given billing result. */
    public IabException(BillingResult r) {
        this(r, null);
    }

    /** Creates a new IAB exception with the given response code and message. */
    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    
    /** Creates a new IAB exception wrapping the given billing result
        (and the underlying cause). */
    public IabException(BillingResult r, Exception cause) {
        // The message comes from the billing result, so r must not be null; cause may be null, as
        // the one-argument constructor passes it.
        super(r.getMessage(), cause);
        result = r;
    }
    
    /** Creates a new IAB exception with the given response code, message,
        and underlying cause. */
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }
    
    /** Returns the billing result associated with this exception. */
    public BillingResult getResult() { return result; }
}
