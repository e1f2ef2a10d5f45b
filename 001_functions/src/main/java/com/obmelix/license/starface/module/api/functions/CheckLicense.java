/*
 * Checks a product license for the running STARFACE module instance and publishes the licensed
 * features and the user limit as output variables. execute collects the server license key and
 * licensee when online, or an uploaded license file when offline. It builds the current values
 * with createActualValuesMap and has ModuleLicenseComponent load and validate the license against
 * them. It then mails a warning when expiry is near. Each license failure that execute catches
 * sends a matching warning mail and goes through deactivateThisInstance, which disables the
 * instance and ends the run by throwing ExitException.
 */
package com.obmelix.license.starface.module.api.functions;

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
import com.obmelix.license.starface.module.api.component.HardwareIdComponent;
import com.obmelix.license.starface.module.api.component.ModuleLicenseComponent;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooNewException;
import com.obmelix.license.starface.module.api.exception.ModuleVersionTooOldException;
import com.obmelix.license.starface.module.bean.WarningMailComponent;

import de.starface.core.component.vcloud.VCloudComponent;
import de.starface.license.manager.LicenseComponent;
import de.galvimex.starface.StarfaceReleaseInfo;
import de.galvimex.starface.module.core.ModuleRegistry;
import de.galvimex.starface.module.core.model.ModuleInstance;
import de.galvimex.starface.module.core.model.ModuleInstanceProject;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.runtime.ExitException;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;

@Function
public class CheckLicense implements IBaseExecutable {

    /**
     * Threshold for the expiry mail: with 14 the check subtracts 13 days, so mails start when at
     * most 13 days remain.
     */
    private static final int MAIL_WARNING_BEFORE_DAYS = 14;

    /**
     * Product number passed in the actual-values map and used as the key when the license file is
     * written and checked for.
     */
    @InputVar
    public String productNo;

    @InputVar
    public String productVersion;

    /**
     * Comma-separated feature names; createActualValuesMap trims them and drops blank entries.
     */
    @InputVar
    public String productFeatures;

    /**
     * Requested user count, compared against the license as "maxAllowedUsers".
     */
    @InputVar
    public int users;

    @InputVar
    public boolean ignoreCloud;

    @InputVar
    public boolean ignoreStarfaceVersion;

    /**
     * When true, no server license key is read and validation uses only the locally stored license
     * file.
     */
    @InputVar
    public boolean offlineMode = false;

    /**
     * Resource name of a license file uploaded in the module GUI, resolved through
     * context.findResourceFile.
     */
    @InputVar(type = VariableType.FILE_RESOURCE)
    public String licenseFileFromGui;

    /**
     * Stays an empty list unless the validated license carries a non-null "productFeatures" entry.
     */
    @OutputVar(type = VariableType.LIST)
    public List<String> licensedFeatures = Collections.emptyList();

    /**
     * Stays 0 unless the validated license carries a non-null "maxAllowedUsers" entry.
     */
    @OutputVar(type = VariableType.NUMBER)
    public int maxAllowedUsers = 0;

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        Log log = context.getLog();

        try {
            String serverLicense = null;

            LicenseComponent lc = context.provider().fetch(LicenseComponent.class);

            // In offline mode serverLicense stays null, so only the stored license file can be
            // used.
            if (!offlineMode && lc.getServerLicense() != null) {
                serverLicense = lc.getServerLicense().getLicenseKey();
            }

            String licensee = null;
            if (lc.getLicensee() != null) {
                licensee = lc.getLicensee();
            }

            // The result is built once and reused for every load and reload below, so all
            // validations compare against the same snapshot, including the same "today".
            Map<String, Object> actualValues = createActualValuesMap(context);

            ModuleLicenseComponent mlc = new ModuleLicenseComponent();

            // These strings match keys of the actual-values map, telling the validator which
            // comparisons to skip.
            List<String> ignoreChecks = new ArrayList<>(2);
            if (ignoreCloud) {
                ignoreChecks.add("cloudReady");
            }
            if (ignoreStarfaceVersion) {
                ignoreChecks.add("starfaceVersion");
            }

            Map<String, Object> license;

            try {
                if (offlineMode) {
                    log.info(String.format("Module is in offline mode. Use the following hardware-id of your STARFACE to obtain a license file: %s", new HardwareIdComponent().getHardwareId()));
                    // If a license file already exists, use it (even if the license file uploaded to the ModuleGui is different)
                    if (!mlc.licenseFileExists(productNo) && licenseFileFromGui != null && !licenseFileFromGui.isEmpty()) {

                        File file = context.findResourceFile(licenseFileFromGui);
                        // A missing or zero-length resource is skipped, leaving the offline load
                        // to work with whatever is stored.
                        if (file != null && file.length() > 0) {
                            Path filePath = file.toPath();
                            byte[] encryptedLicense = Files.readAllBytes(filePath);
                            mlc.writeLicenseFile(productNo, encryptedLicense);
                        }
                    }
                    // Offline loading is not given productNo directly, so it relies only on
                    // actualValues.
                    license = mlc.loadValidatedLicenseOffline(actualValues, ignoreChecks);

                } else {
                    license = mlc.loadValidatedLicense(serverLicense, licensee, actualValues, ignoreChecks);
                }
            } catch (LicenseFileCorruptedException lfce) {
                // The stored license file is unusable: in offline mode replace it, otherwise reload it from the server.
                if (offlineMode) {
                    //try to use the license file that was uploaded to the ModuleGui
                    if (licenseFileFromGui != null && !licenseFileFromGui.isEmpty()) {
                        File file = context.findResourceFile(licenseFileFromGui);

                        if (file != null && file.length() > 0) {
                            Path filePath = file.toPath();
                            byte[] encryptedLicense = Files.readAllBytes(filePath);
                            mlc.writeLicenseFile(productNo, encryptedLicense);
                        }
                    }
                    license = mlc.loadValidatedLicenseOffline(actualValues, ignoreChecks);
                } else {
                    // Online, a corrupted local copy is replaced by a fresh fetch from the server.
                    // If this also fails, the exception reaches the outer handlers.
                    license = mlc.reloadValidatedLicense(serverLicense, licensee, actualValues, ignoreChecks);
                }
            }

            // Determine and set available license components for the current product version
            if (license.containsKey("productFeatures") && license.get("productFeatures") != null) {
                // The license map supplies the list directly; it is assigned as is, not merged
                // with the requested features.
                licensedFeatures = (List<String>) license.get("productFeatures");
            }

            // Determine and set max allowed users if available
            if (license.containsKey("maxAllowedUsers") && license.get("maxAllowedUsers") != null) {
                // Unboxes the stored value, so the entry must be an Integer.
                maxAllowedUsers = (int) license.get("maxAllowedUsers");
            }

            // Check license expiration date and show warning mail if nearly about to expire
            if (!license.containsKey("validUntil")) {
                return;
            }
            Object validUntilObj = license.get("validUntil");
            if (validUntilObj == null) {
                return;
            }

            // The date must be an ISO string such as "2030-01-31"; other formats make
            // LocalDate.parse throw.
            LocalDate validUntil = LocalDate.parse((String) validUntilObj);
            // Example: expiry 14 days ahead minus 13 is tomorrow, which is after today, so the
            // method returns. At 13 days ahead, the result is today, which is not after today, so
            // the warning path continues.
            if (validUntil.minusDays(MAIL_WARNING_BEFORE_DAYS - 1).isAfter(LocalDate.now())) {
                return;
            }

            //after detecting a possible problem, perform a reload of valid license (online mode)
            if (!offlineMode) {
                try {
                    license = mlc.reloadValidatedLicense(serverLicense, licensee, actualValues, ignoreChecks);
                } catch (ProductNotLicensedException | BadFeelingException | RuntimeException e) {
                    log.error(e.getMessage(), e);
                }

                // Same three exits as above, applied to the reloaded license, so a renewed license
                // suppresses the mail.
                if (!license.containsKey("validUntil")) {
                    return;
                }
                validUntilObj = license.get("validUntil");
                if (validUntilObj == null) {
                    return;
                }
                validUntil = LocalDate.parse((String) validUntilObj);
                if (validUntil.minusDays(MAIL_WARNING_BEFORE_DAYS - 1).isAfter(LocalDate.now())) {
                    return;
                }
            }

            // getDays() is only the day component of the Period. Within this 13-day window it
            // equals the days left, for example 3 when expiry is three days ahead, and it is zero
            // or negative on or after the expiry date.
            long days = Period.between(LocalDate.now(), validUntil).getDays();

            // An expiry date equal to today counts as expired, not as expiring.
            if (days > 0) {
                new WarningMailComponent(context).sendExpirationWarning(validUntil);
            } else {
                new WarningMailComponent(context).sendExpiredWarning(validUntil);
            }

        } catch (LicenseExpiredException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendExpiredWarning(e.getExpiryDate());
            deactivateThisInstance(context);
        } catch (VersionNotLicensedException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendVersionNotLicensedWarning(e.getUsedVersion(), e.getLicensedVersion());
            deactivateThisInstance(context);
        } catch (ModuleVersionTooOldException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendVersionTooOldWarning(e.getModuleVersion(), e.getStarfaceVersion());
            deactivateThisInstance(context);
        } catch (ModuleVersionTooNewException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendVersionTooNewWarning(e.getModuleVersion(), e.getStarfaceVersion());
            deactivateThisInstance(context);
        } catch (LicenseServerResponseException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendLicenseServerResponseWarning();
            deactivateThisInstance(context);
        } catch (ServerNotReachableException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendServerNotReachableWarning();
            deactivateThisInstance(context);
        } catch (MaxAllowedUsersException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendMaxAllowedUsersWarning(e);
            deactivateThisInstance(context);
        } catch (FeatureNotLicensedException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendFeatureNotLicensedWarning(e);
            deactivateThisInstance(context);
        } catch (FeatureNotCloudReadyException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendFeatureNotCloudReadyWarning(e);
            deactivateThisInstance(context);
        } catch (ProductNotCloudReadyException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendProductNotCloudReadyWarning(e);
            deactivateThisInstance(context);
        } catch (ProductNotLicensedException e) {
            log.error(e.getMessage());
            new WarningMailComponent(context).sendNoLicenseFileWarning();
            deactivateThisInstance(context);
        } catch (NoSuchFileException e) {
            log.error("License file not found.");
            new WarningMailComponent(context).sendNoLicenseFileWarning();
            deactivateThisInstance(context);
        } catch (NoSuchMethodError | BadFeelingException e) {
            log.error(e.fillInStackTrace());
            new WarningMailComponent(context).sendBadFeelingWarning();
            deactivateThisInstance(context);
        }
    }

    /**
     * Builds the values the license is validated against. Requested features fill both
     * "productFeatures" and "cloudReadyFeatures", and productVersion fills both "productVersion"
     * and "maxProductVersion". Example: " a, b,,c " yields [a, b, c], while a null or empty string
     * yields an empty list.
     */
    public Map<String, Object> createActualValuesMap(IRuntimeEnvironment context) {
        // Create array list of required features from requested product features string
        List<String> requestedFeatures = (productFeatures == null || productFeatures.isEmpty())
                ? Collections.emptyList()
                : Arrays.stream(productFeatures.split(","))
                .map(feature -> feature.trim())
                .filter(feature -> !feature.isEmpty())
                .collect(Collectors.toList());

        Map<String, Object> result = new HashMap<>();
        result.put("productNo", productNo);
        result.put("maxProductVersion", productVersion);
        // Cloud state is read live from VCloudComponent, so the cloud check reflects the current
        // system on each run.
        result.put("cloudReady", context.provider().fetch(VCloudComponent.class).isEnabled());
        result.put("cloudReadyFeatures", requestedFeatures);
        // Today's date, against which the license's validity is compared.
        result.put("validUntil", LocalDate.now());
        result.put("maxAllowedUsers", users);
        result.put("productFeatures", requestedFeatures);
        result.put("productVersion", productVersion);
        result.put("starfaceVersion", StarfaceReleaseInfo.getVersion());
        return result;
    }

    /**
     * Disables the running module instance if it is still enabled, then always throws
     * ExitException, even when it was already disabled.
     */
    private void deactivateThisInstance(IRuntimeEnvironment context) throws Exception {
        ModuleInstance instance = context.getInvocationInfo().getModuleInstance();
        if (!instance.getDisabled()) {
            ModuleRegistry registry = context.provider().fetch(ModuleRegistry.class);
            // Changes go through an editable copy of the instance, which must be marked inactive
            // and then written back with updateModuleInstance.
            ModuleInstanceProject editableInstance = registry.getInstance4Edit(instance.getId());
            registry.activateModuleInstance(editableInstance, false);

            // Up to 600 tries with a 100 ms sleep before each gives about 60 seconds of retrying.
            // The loop stops at the first update that does not throw.
            for (int i = 0; i < 600; i++) {
                try {
                    Thread.sleep(100L);
                    registry.updateModuleInstance(editableInstance);

                    break;
                } catch (IllegalStateException | InterruptedException ignore) {
                }
            }
        }
        // Ends module execution, so code after any deactivateThisInstance call is not reached.
        throw new ExitException();
    }
}
