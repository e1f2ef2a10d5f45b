// Stand-in for the licence client of the module's maker, which cannot be had here: the exceptions that its callers catch.
package com.obmelix.license.client.api.exception;

public class VersionNotLicensedException extends Exception {
    private final String usedVersion;
    private final String licensedVersion;

    public VersionNotLicensedException(String message, String usedVersion, String licensedVersion) {
        super(message);
        this.usedVersion = usedVersion;
        this.licensedVersion = licensedVersion;
    }

    public String getUsedVersion() {
        return usedVersion;
    }

    public String getLicensedVersion() {
        return licensedVersion;
    }
}
