// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.bo.callhandling.actions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import de.galvimex.starface.module.core.runtime.ModuleLog;
import de.starface.ch.processing.model.data.CustomizedRingToneSettings;

/** Host component through which module functions change the calls: keeps each call leg's ring tone. */
public class ModuleBusinessObject {
    private final ModuleLog log = new ModuleLog("ModuleBusinessObject");
    private final Map<UUID, CustomizedRingToneSettings> ringToneSettings = new ConcurrentHashMap<>();

    public void setCustomRingToneSettings(UUID callLegId, CustomizedRingToneSettings settings) {
        ringToneSettings.put(callLegId, settings);
        log.info("Ring tone SIP header of call leg " + callLegId + ": " + settings.getRingToneSipHeader());
    }

    public CustomizedRingToneSettings getCustomRingToneSettings(UUID callLegId) {
        return ringToneSettings.get(callLegId);
    }
}
