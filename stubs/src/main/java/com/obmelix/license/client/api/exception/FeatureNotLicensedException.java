// Stand-in for the licence client of the module's maker, which cannot be had here: the exceptions that its callers catch.
package com.obmelix.license.client.api.exception;

public class FeatureNotLicensedException extends Exception {
    public FeatureNotLicensedException(String message) {
        super(message);
    }
}
