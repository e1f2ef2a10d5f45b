/*
 * Tests the CheckLicense function against the shared STARFACE component provider. Each test points
 * the licence folder at a fresh temporary directory, runs execute in offline or online mode and
 * checks the sent mails, the stored licence file and whether the module instance was disabled. The
 * mail list comes from the shared provider and so outlives each test, which is why setUp clears it
 * first.
 */
package com.obmelix.license.starface.module.api.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.obmelix.license.client.api.exception.LicenseFileCorruptedException;
import com.obmelix.license.starface.module.api.component.ModuleLicenseComponent;

import de.galvimex.starface.module.core.ModuleRegistry;
import de.galvimex.starface.module.core.runtime.ExitException;
import de.galvimex.starface.module.core.runtime.RuntimeEnvironment;
import de.starface.core.component.MailComponent;
import de.starface.core.component.StarfaceComponentProvider;
import de.starface.license.manager.LicenseComponent;
import de.starface.license.manager.ServerLicense;

class CheckLicenseTest {

    static final StarfaceComponentProvider HOST = StarfaceComponentProvider.getInstance();

    @TempDir
    Path licenseDir;

    CheckLicense function = new CheckLicense();
    List<MailComponent.Mail> mails = HOST.fetch(MailComponent.class).getSentMails();

    @BeforeEach
    void setUp() {
        // Set before each test, so licence files are expected in that test's own temporary folder.
        System.setProperty(ModuleLicenseComponent.LICENSE_DIR_PROPERTY, licenseDir.toString());
        mails.clear();
        function.productNo = "4711";
        function.productVersion = "1.0";
        function.productFeatures = "a,b";
        function.users = 5;
    }

    /**
     * Passes only if exactly one mail, with the subject "No module licence", was sent and the
     * registry, looked up by this invocation's instance id, marks the instance disabled.
     */
    void assertNoLicenseMailAndDeactivated(RuntimeEnvironment context) {
        assertEquals(List.of("No module licence"), mails.stream().map(MailComponent.Mail::subject).toList());
        String instanceId = context.getInvocationInfo().getModuleInstance().getId();
        assertTrue(HOST.fetch(ModuleRegistry.class).getInstance4Edit(instanceId).getDisabled());
    }

    @Test
    void offlineWithoutLicenseFileDeactivatesTheInstance() {
        function.offlineMode = true;
        // The function's log goes to standard output, so it is captured here and restored in
        // finally even when execute does not throw as expected.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        RuntimeEnvironment context;
        try {
            context = new RuntimeEnvironment("CheckLicense");
            assertThrows(ExitException.class, () -> function.execute(context));
        } finally {
            System.setOut(out);
        }

        assertTrue(log.toString().contains("ERROR CheckLicense License file not found."), log.toString());
        assertNoLicenseMailAndDeactivated(context);
    }

    @Test
    void onlineRefusedByTheLicenseServerDeactivatesTheInstance() {
        LicenseComponent starfaceLicense = HOST.fetch(LicenseComponent.class);
        // A server licence and licensee are set so the online path has credentials to send; the
        // test expects them to be refused.
        starfaceLicense.setServerLicense(new ServerLicense("SF-0001"));
        starfaceLicense.setLicensee("Musterfirma");
        RuntimeEnvironment context = new RuntimeEnvironment("CheckLicense");

        assertThrows(ExitException.class, () -> function.execute(context));

        assertNoLicenseMailAndDeactivated(context);
        // A refused request must leave no licence file for the product.
        assertFalse(Files.exists(licenseDir.resolve("4711.lic")));
    }

    @Test
    void offlineLicenseFileFromGuiIsStoredAndCannotBeRead() throws Exception {
        // Four arbitrary bytes that cannot pass as an encrypted licence.
        byte[] uploaded = {1, 2, 3, 4};
        function.offlineMode = true;
        function.licenseFileFromGui = Files.write(Files.createTempFile(licenseDir, "upload", ".lic"), uploaded).toString();
        RuntimeEnvironment context = new RuntimeEnvironment("CheckLicense");

        // The upload is stored as the product's licence before validation fails, and the
        // LicenseFileCorruptedException reaches the caller without a mail and without
        // deactivation.
        assertThrows(LicenseFileCorruptedException.class, () -> function.execute(context));

        assertArrayEquals(uploaded, Files.readAllBytes(licenseDir.resolve("4711.lic")));
        assertTrue(mails.isEmpty());
        assertFalse(context.getInvocationInfo().getModuleInstance().getDisabled());
    }

    @Test
    void productFeaturesAreSplitTrimmedAndBlanksDropped() {
        RuntimeEnvironment context = new RuntimeEnvironment("CheckLicense");
        // "a, ,b " splits into "a", " " and "b ", trimming gives "a", "" and "b", and the blank is
        // dropped, leaving [a, b]; an empty string yields an empty list.
        function.productFeatures = "a, ,b ";
        assertEquals(List.of("a", "b"), function.createActualValuesMap(context).get("productFeatures"));
        function.productFeatures = "";
        assertEquals(List.of(), function.createActualValuesMap(context).get("productFeatures"));
    }
}
