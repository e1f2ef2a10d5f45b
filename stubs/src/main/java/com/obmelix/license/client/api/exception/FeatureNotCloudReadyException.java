// Stand-in for the licence client of the module's maker, which cannot be had here: the exceptions that its callers catch.
package com.obmelix.license.client.api.exception;

public class FeatureNotCloudReadyException extends Exception {
    public FeatureNotCloudReadyException(String message) {
        super(message);
    }
}
