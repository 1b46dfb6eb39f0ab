package com.welmenex.irib.billing.iab;

/**
 * Outcome of a billing operation: the billing v3 response code (0 is success, negative codes are
 * the helper's own) and a message.
 */
public final class IabResult {
    /**
     * Positive codes pass the service's code through; negative ones come from IabHelper, such as
     * -1001 remote exception and -1005 user cancel.
     */
    public int response;
    public String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
