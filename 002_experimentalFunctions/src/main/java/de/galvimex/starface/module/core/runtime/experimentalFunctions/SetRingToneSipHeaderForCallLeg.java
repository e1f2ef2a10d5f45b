/*
 * Attaches a caller-supplied ring tone SIP header to the caller's leg of the current call.
 * executeImpl fetches the module business object from the runtime provider, builds a ring tone
 * settings object holding only that header, and registers it under the caller leg's UUID. Any
 * exception is logged rather than rethrown, so the call flow carries on.
 */
package de.galvimex.starface.module.core.runtime.experimentalFunctions;

import de.starface.bo.callhandling.actions.ModuleBusinessObject;
import de.starface.ch.processing.bo.api.pojo.data.PojoCall;
import de.starface.ch.processing.model.data.CustomizedRingToneSettings;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IAGIRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.functions.callHandling.CallHandlingFunction;

import java.util.UUID;

@Function(
		rookieFunction = false,
		description = "Set ring tone in sip header",
		visibility = Visibility.Private
)
public class SetRingToneSipHeaderForCallLeg extends CallHandlingFunction {

    /**
     * The value is passed to the settings unchanged, with no check for null or empty input here.
     */
    @InputVar(label = "RING_TONE", type = VariableType.STRING, description = "Sip Header of the ringing sound.")
    public String ringToneSipHeader;        

    @Override
    protected void executeImpl(IAGIRuntimeEnvironment context) throws Exception {        
        try {
            ModuleBusinessObject moduleBusinessObject = context.provider().fetch(ModuleBusinessObject.class);
            PojoCall call = context.getModelCall();
            // Only the caller's leg UUID is used as the key for the settings.
            UUID callerLegUUID = call.getCaller().getCallLegId();

            CustomizedRingToneSettings customizedRingToneSettings = new CustomizedRingToneSettings();
            customizedRingToneSettings.setRingToneSipHeader(ringToneSipHeader);

            moduleBusinessObject.setCustomRingToneSettings(callerLegUUID, customizedRingToneSettings);
        } catch (Exception e) {
            context.getLog().error("Could not set record announce", e);
        }
    }    
}
