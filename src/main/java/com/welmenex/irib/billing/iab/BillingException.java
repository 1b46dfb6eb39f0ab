package com.welmenex.irib.billing.iab;

/**
 * Exception thrown when something went wrong with in-app billing.
 */
public final class BillingException extends Exception {

    /**
     * Leaves the message null.
     */
    public BillingException() {
    	
    }
    
	public BillingException(String message) {
		super(message);
	}

}
