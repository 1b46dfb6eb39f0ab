/*
 * Checked exception that carries an IabResult built from a response code and message. The
 * exception's own message is taken from that result.
 */
package com.welmenex.irib.billing.iab;

public final class IabException extends Exception {
    IabResult result;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    private IabException(IabResult r) {
        this(r, null);
    }
    private IabException(IabResult r, Exception cause) {
        super(r.message, cause);
        result = r;
    }
}
