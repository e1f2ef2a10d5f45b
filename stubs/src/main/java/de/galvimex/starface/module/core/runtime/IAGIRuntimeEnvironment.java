// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import de.starface.ch.processing.bo.api.pojo.data.PojoCall;

/** The environment of a function that runs inside a call. */
public interface IAGIRuntimeEnvironment extends IRuntimeEnvironment {
    PojoCall getModelCall();
}
