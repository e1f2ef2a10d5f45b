// Stand-in for the licence client of the module's maker, which cannot be had here: the exceptions that its callers catch.
package com.obmelix.license.client.api.exception;

import java.time.LocalDate;

public class LicenseExpiredException extends Exception {
    private final LocalDate expiryDate;

    public LicenseExpiredException(String message, LocalDate expiryDate) {
        super(message);
        this.expiryDate = expiryDate;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }
}
