// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.ch.processing.bo.api.pojo.data;

import java.util.UUID;

/** One leg of a call. */
public class PojoCallLeg {
    private final UUID callLegId;

    public PojoCallLeg(UUID callLegId) {
        this.callLegId = callLegId;
    }

    public UUID getCallLegId() {
        return callLegId;
    }
}
