/*
 * Runs RegisterLicense with a made-up key and checks that the outcome is stored: the module-scope
 * flag FLAG_LICENSE_ACTIVE reads false, and IsLicenseValid, run afterwards on the same context,
 * reports invalid.
 */
package si.brivonix.licensemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import de.galvimex.starface.module.core.runtime.RuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.functions.db.ReadValue;

class LicenseTest {

    @Test
    void madeUpKeyIsInvalidAndStoredSo() throws Exception {
        RuntimeEnvironment context = new RuntimeEnvironment("RegisterLicense");
        RegisterLicense register = new RegisterLicense();
        register.ProductKey = "ABCDE-FGHIJ-KLMNO-PQRST";
        register.PublicKey = "made-up public key";
        register.ProductID = "1";
        register.Version = "1.0";

        register.execute(context);

        assertFalse(register.isValid);
        assertEquals("Die Lizenz ist ungültig, oder existiert nicht", register.Result);
        ReadValue flag = new ReadValue();
        flag.scope = "Module";
        flag.key = "FLAG_LICENSE_ACTIVE";
        flag.execute(context);
        // The value is compared with Boolean false, so the flag must be stored as a boolean, not
        // as text.
        assertEquals(false, flag.value);

        IsLicenseValid status = new IsLicenseValid();
        status.execute(context);

        assertFalse(status.isValid);
        // The next check date is expected to be today, formatted dd.MM.yyyy.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), status.NextCheckDate);
    }
}
