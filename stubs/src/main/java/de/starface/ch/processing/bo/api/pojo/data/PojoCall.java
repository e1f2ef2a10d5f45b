// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.ch.processing.bo.api.pojo.data;

/** A call; the caller's leg is null where the call has none. */
public class PojoCall {
    private final PojoCallLeg caller;

    public PojoCall(PojoCallLeg caller) {
        this.caller = caller;
    }

    public PojoCallLeg getCaller() {
        return caller;
    }
}
