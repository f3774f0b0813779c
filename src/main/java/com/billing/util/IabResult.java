/*
 * Pairs a billing response code with a message. isFailure counts every nonzero code, from the
 * store or the helper, as a failure.
 */
package com.billing.util;

/**
 * The result of an in-app billing operation: a response code (0 is success; the store's codes
 * are positive, the helper's own are negative) and a message.
 */
public final class IabResult {
    private final int response;
    private final String message;

    public IabResult(
            final int response,
            final String message
    ) {
        this.response = response;
        // The description is fixed at construction: new IabResult(-1001, "X") holds "X (response:
        // -1001:Unknown)".
        this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public final boolean isFailure() {
        return 0 != response;
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
