/*
 * Stores one encrypted licence per product as "<productNo>.lic" in a folder fixed when the
 * component is built, and validates it with the licence client. loadValidatedLicense picks the
 * path. With a stored file it validates offline. Without one it calls reloadValidatedLicense,
 * which requests the licence for this machine's hardware id, writes it and then validates it. Both
 * paths read productNo from actualValues and give the client a copy with the ignored check keys
 * removed, so this class does not change the caller's map.
 */
package com.obmelix.license.starface.module.api.component;

import com.obmelix.license.client.api.LicenseClient;
import com.obmelix.license.client.api.exception.BadFeelingException;
import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.LicenseExpiredException;
import com.obmelix.license.client.api.exception.LicenseFileCorruptedException;
import com.obmelix.license.client.api.exception.LicenseServerResponseException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;
import com.obmelix.license.client.api.exception.ProductNotLicensedException;
import com.obmelix.license.client.api.exception.ServerNotReachableException;
import com.obmelix.license.client.api.exception.VersionNotLicensedException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one encrypted licence file for each productNo in the licence folder, and has the licence
 * client fetch and validate them. The system property {@value #LICENSE_DIR_PROPERTY} points the
 * folder elsewhere.
 */
public class ModuleLicenseComponent {

    /**
     * Public so callers and tests can redirect the folder with System.setProperty before a
     * component is constructed.
     */
    public static final String LICENSE_DIR_PROPERTY = "module.license.dir";

    /**
     * Read once per instance in the field initializer, so a property set later only affects
     * components created afterwards; without the property the default folder is used.
     */
    private final Path licenseDir = Paths.get(System.getProperty(LICENSE_DIR_PROPERTY, "/var/starface/module/licenses"));

    private final LicenseClient client = new LicenseClient();

    public boolean licenseFileExists(String productNo) {
        // Files.isRegularFile is false for a missing path and also for a directory with the
        // licence file's name.
        return Files.isRegularFile(licenseFile(productNo));
    }

    public void writeLicenseFile(String productNo, byte[] encryptedLicense) throws IOException {
        // Creates the folder and any missing parents first, so the first licence on a fresh system
        // can be written; an existing folder is no error.
        Files.createDirectories(licenseDir);
        // With no open options Files.write creates the file or truncates an existing one, so a
        // reloaded licence replaces the old file completely.
        Files.write(licenseFile(productNo), encryptedLicense);
    }

    /**
     * Validates the stored licence file of actualValues' productNo against actualValues, less the
     * ignored checks. Without a stored file it throws NoSuchFileException.
     */
    public Map<String, Object> loadValidatedLicenseOffline(Map<String, Object> actualValues, List<String> ignoreChecks)
            throws IOException, LicenseFileCorruptedException, LicenseExpiredException, VersionNotLicensedException,
            MaxAllowedUsersException, FeatureNotLicensedException, FeatureNotCloudReadyException,
            ProductNotCloudReadyException, ProductNotLicensedException, BadFeelingException,
            ModuleVersionTooOldException, ModuleVersionTooNewException {
        // productNo must be a String in the map, else the cast throws ClassCastException; a
        // missing productNo is concatenated as "null", naming null.lic.
        byte[] encryptedLicense = Files.readAllBytes(licenseFile((String) actualValues.get("productNo")));
        return client.validateLicense(encryptedLicense, checkedValues(actualValues, ignoreChecks));
    }

    /**
     * Validates the stored licence file where there is one, else reloads it from the licence server.
     */
    public Map<String, Object> loadValidatedLicense(String serverLicense, String licensee, Map<String, Object> actualValues,
            List<String> ignoreChecks) throws IOException, LicenseFileCorruptedException, LicenseExpiredException,
            VersionNotLicensedException, MaxAllowedUsersException, FeatureNotLicensedException,
            FeatureNotCloudReadyException, ProductNotCloudReadyException, ProductNotLicensedException,
            BadFeelingException, ModuleVersionTooOldException, ModuleVersionTooNewException,
            ServerNotReachableException, LicenseServerResponseException {
        // Only existence is checked: a stored file that fails validation throws from the offline
        // path and is not replaced from the server.
        if (licenseFileExists((String) actualValues.get("productNo"))) {
            return loadValidatedLicenseOffline(actualValues, ignoreChecks);
        }
        return reloadValidatedLicense(serverLicense, licensee, actualValues, ignoreChecks);
    }

    /**
     * Asks the licence server for this STARFACE's licence of the product, stores it as the licence
     * file and validates it.
     */
    public Map<String, Object> reloadValidatedLicense(String serverLicense, String licensee, Map<String, Object> actualValues,
            List<String> ignoreChecks) throws IOException, LicenseFileCorruptedException, LicenseExpiredException,
            VersionNotLicensedException, MaxAllowedUsersException, FeatureNotLicensedException,
            FeatureNotCloudReadyException, ProductNotCloudReadyException, ProductNotLicensedException,
            BadFeelingException, ModuleVersionTooOldException, ModuleVersionTooNewException,
            ServerNotReachableException, LicenseServerResponseException {
        String productNo = (String) actualValues.get("productNo");
        // The hardware id is computed afresh on each reload; if the request throws, nothing is
        // written.
        byte[] encryptedLicense = client.requestLicense(serverLicense, licensee, productNo,
                new HardwareIdComponent().getHardwareId());
        // Written before validation, so a licence that then fails validation stays stored, and
        // later loadValidatedLicense calls take the offline path with it.
        writeLicenseFile(productNo, encryptedLicense);
        return client.validateLicense(encryptedLicense, checkedValues(actualValues, ignoreChecks));
    }

    private Path licenseFile(String productNo) {
        // For productNo "4711" and the default folder this resolves to
        // /var/starface/module/licenses/4711.lic.
        return licenseDir.resolve(productNo + ".lic");
    }

    private static Map<String, Object> checkedValues(Map<String, Object> actualValues, List<String> ignoreChecks) {
        Map<String, Object> checked = new HashMap<>(actualValues);
        // Removes every key equal to an entry of ignoreChecks; names with no key are skipped.
        // Example: {productNo, users, productVersion} with [users] leaves {productNo,
        // productVersion}. A null list throws NullPointerException.
        checked.keySet().removeAll(ignoreChecks);
        return checked;
    }
}
