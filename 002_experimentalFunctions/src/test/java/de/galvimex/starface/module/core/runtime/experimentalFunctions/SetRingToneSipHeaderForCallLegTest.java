/*
 * Tests SetRingToneSipHeaderForCallLeg through an AGI runtime environment: with a caller leg the
 * header must end up in that leg's custom ring tone settings, and a call without a caller must
 * only log an error and return.
 */
package de.galvimex.starface.module.core.runtime.experimentalFunctions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import de.galvimex.starface.module.core.runtime.AGIRuntimeEnvironment;
import de.starface.bo.callhandling.actions.ModuleBusinessObject;
import de.starface.ch.processing.bo.api.pojo.data.PojoCall;
import de.starface.ch.processing.bo.api.pojo.data.PojoCallLeg;
import de.starface.core.component.StarfaceComponentProvider;

class SetRingToneSipHeaderForCallLegTest {

    SetRingToneSipHeaderForCallLeg function = new SetRingToneSipHeaderForCallLeg();

    @Test
    void setsTheHeaderForTheCallersLeg() throws Exception {
        // A random leg id keeps this lookup apart from any other leg in the shared business
        // object.
        UUID callerLegId = UUID.randomUUID();
        function.ringToneSipHeader = "<http://127.0.0.1/ring.wav>;info=alert-external";

        function.execute(new AGIRuntimeEnvironment("SetRingTone", new PojoCall(new PojoCallLeg(callerLegId))));

        ModuleBusinessObject calls = StarfaceComponentProvider.getInstance().fetch(ModuleBusinessObject.class);
        // The settings are read back by the caller leg's id from the business object the provider
        // hands out.
        assertEquals(function.ringToneSipHeader, calls.getCustomRingToneSettings(callerLegId).getRingToneSipHeader());
    }

    @Test
    void callWithoutCallerIsLoggedAndReturns() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured to read the function's log line and restored in finally.
        System.setOut(new PrintStream(log, true));
        try {
            function.ringToneSipHeader = "alert-internal";
            function.execute(new AGIRuntimeEnvironment("SetRingTone", new PojoCall(null)));
        } finally {
            System.setOut(out);
        }
        // The expected text is the exact line the function logs for a call whose leg is null.
        assertTrue(log.toString().contains("ERROR SetRingTone Could not set record announce"), log.toString());
    }
}
