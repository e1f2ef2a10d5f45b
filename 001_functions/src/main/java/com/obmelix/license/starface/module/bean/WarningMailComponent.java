/*
 * Sends each licence warning as a mail with a fixed subject and a body built from the given values
 * or, for the exception-based warnings, taken from the exception's message. Every method goes
 * through send, which looks up the MailComponent from the runtime environment at the moment of
 * sending.
 */
package com.obmelix.license.starface.module.bean;

import com.obmelix.license.client.api.exception.FeatureNotCloudReadyException;
import com.obmelix.license.client.api.exception.FeatureNotLicensedException;
import com.obmelix.license.client.api.exception.MaxAllowedUsersException;
import com.obmelix.license.client.api.exception.ProductNotCloudReadyException;

import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.starface.core.component.MailComponent;

import java.time.LocalDate;

/**
 * Mails the module's licence warnings through the STARFACE's mail sending.
 */
public class WarningMailComponent {

    /**
     * Kept for the component's lifetime; its provider is the only way mails are sent.
     */
    private final IRuntimeEnvironment context;

    public WarningMailComponent(IRuntimeEnvironment context) {
        this.context = context;
    }

    public void sendExpirationWarning(LocalDate validUntil) {
        // String.format renders the LocalDate with its toString, the ISO year-month-day form.
        send("Module licence expires soon", String.format("The licence of this module expires on %s. Please renew it in time.", validUntil));
    }

    public void sendExpiredWarning(LocalDate expiryDate) {
        send("Module licence expired", String.format("The licence of this module expired on %s.", expiryDate));
    }

    public void sendVersionNotLicensedWarning(String usedVersion, String licensedVersion) {
        // Both versions are inserted as given, the version in use first.
        send("Module version not licensed", String.format("Module version %s is in use, but the licence covers version %s only.", usedVersion, licensedVersion));
    }

    public void sendVersionTooOldWarning(String moduleVersion, String starfaceVersion) {
        // Same wording as ModuleVersionTooOldException's message, so the getters of a caught
        // exception reproduce it.
        send("Module version too old", String.format("Module version %s is too old for STARFACE %s.", moduleVersion, starfaceVersion));
    }

    public void sendVersionTooNewWarning(String moduleVersion, String starfaceVersion) {
        send("Module version too new", String.format("Module version %s is too new for STARFACE %s.", moduleVersion, starfaceVersion));
    }

    public void sendLicenseServerResponseWarning() {
        send("Licence server error", "The licence server gave an answer that could not be used.");
    }

    public void sendServerNotReachableWarning() {
        send("Licence server not reachable", "The licence server could not be reached.");
    }

    public void sendMaxAllowedUsersWarning(MaxAllowedUsersException e) {
        // The body is the exception's message as it stands; a null message is passed on as null
        // text.
        send("Too many users for the module licence", e.getMessage());
    }

    public void sendFeatureNotLicensedWarning(FeatureNotLicensedException e) {
        send("Module feature not licensed", e.getMessage());
    }

    public void sendFeatureNotCloudReadyWarning(FeatureNotCloudReadyException e) {
        send("Module feature not cloud ready", e.getMessage());
    }

    public void sendProductNotCloudReadyWarning(ProductNotCloudReadyException e) {
        send("Module not cloud ready", e.getMessage());
    }

    public void sendNoLicenseFileWarning() {
        send("No module licence", "No valid licence was found for this module.");
    }

    public void sendBadFeelingWarning() {
        send("Module licence check failed", "The licence of this module could not be checked.");
    }

    private void send(String subject, String text) {
        // The MailComponent is fetched anew for each mail, and any exception from fetch or
        // sendMail goes straight to the caller of the warning method.
        context.provider().fetch(MailComponent.class).sendMail(subject, text);
    }
}
