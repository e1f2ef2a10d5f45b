// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import de.starface.ch.processing.bo.api.pojo.data.PojoCall;

/** The environment that the runner hands to a call-handling function: the call it runs in. */
public class AGIRuntimeEnvironment extends RuntimeEnvironment implements IAGIRuntimeEnvironment {
    private final PojoCall call;

    public AGIRuntimeEnvironment(String functionName, PojoCall call) {
        super(functionName);
        this.call = call;
    }

    @Override
    public PojoCall getModelCall() {
        return call;
    }
}
