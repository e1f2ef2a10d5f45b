// Stand-in for the licence client of the module's maker, which cannot be had here: the exceptions that its callers catch.
package com.obmelix.license.client.api.exception;

public class ProductNotCloudReadyException extends Exception {
    public ProductNotCloudReadyException(String message) {
        super(message);
    }
}
