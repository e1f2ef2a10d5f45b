// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.license.manager;

/** The STARFACE's own licence. */
public class ServerLicense {
    private final String licenseKey;

    public ServerLicense(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
