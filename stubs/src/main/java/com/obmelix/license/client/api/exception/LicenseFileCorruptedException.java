// Stand-in for the licence client of the module's maker, which cannot be had here: the exceptions that its callers catch.
package com.obmelix.license.client.api.exception;

public class LicenseFileCorruptedException extends Exception {
    public LicenseFileCorruptedException(String message) {
        super(message);
    }
}
