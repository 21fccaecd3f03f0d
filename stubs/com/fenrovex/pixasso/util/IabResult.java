// Stand-in for the store's in-app billing service: a purchase answers unpaid; only a test's own call makes it answer paid.
package com.fenrovex.pixasso.util;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) { this.response = response; this.message = message; }
    public boolean isSuccess() { return response == 0; }
    public boolean isFailure() { return !isSuccess(); }
    public int getResponse() { return response; }
    public String getMessage() { return message; }
    public String toString() { return "IabResult: " + message + " (response " + response + ")"; }
}
