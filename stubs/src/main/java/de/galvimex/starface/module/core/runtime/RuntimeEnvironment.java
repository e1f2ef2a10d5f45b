// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import de.starface.core.component.StarfaceComponentProvider;

/** The environment that the runner hands to a function. */
public class RuntimeEnvironment implements IRuntimeEnvironment {
    private final ModuleLog log;

    public RuntimeEnvironment(String functionName) {
        log = new ModuleLog(functionName);
    }

    @Override
    public ModuleLog getLog() {
        return log;
    }

    @Override
    public StarfaceComponentProvider provider() {
        return StarfaceComponentProvider.getInstance();
    }
}
