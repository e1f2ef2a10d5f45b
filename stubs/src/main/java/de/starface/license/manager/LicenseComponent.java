// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.license.manager;

/** The STARFACE's own licence; unset until a test or a run sets it. */
public class LicenseComponent {
    private ServerLicense serverLicense;
    private String licensee;

    public ServerLicense getServerLicense() {
        return serverLicense;
    }

    public void setServerLicense(ServerLicense serverLicense) {
        this.serverLicense = serverLicense;
    }

    public String getLicensee() {
        return licensee;
    }

    public void setLicensee(String licensee) {
        this.licensee = licensee;
    }
}
