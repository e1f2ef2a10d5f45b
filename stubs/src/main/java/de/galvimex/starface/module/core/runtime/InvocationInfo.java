// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import de.galvimex.starface.module.core.model.ModuleInstance;

/** What the host knows of one function call: the module instance it runs in. */
public class InvocationInfo {
    private final ModuleInstance moduleInstance;

    public InvocationInfo(ModuleInstance moduleInstance) {
        this.moduleInstance = moduleInstance;
    }

    public ModuleInstance getModuleInstance() {
        return moduleInstance;
    }
}
