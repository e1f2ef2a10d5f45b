// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import java.io.File;
import java.util.UUID;

import de.galvimex.starface.module.core.ModuleRegistry;
import de.galvimex.starface.module.core.model.ModuleInstance;
import de.starface.core.component.StarfaceComponentProvider;

/** The environment that the runner hands to a function. */
public class RuntimeEnvironment implements IRuntimeEnvironment {
    private final ModuleLog log;
    private final InvocationInfo invocationInfo;

    /** The function runs in a new module instance, registered in the ModuleRegistry. */
    public RuntimeEnvironment(String functionName) {
        log = new ModuleLog(functionName);
        ModuleInstance instance = new ModuleInstance(UUID.randomUUID().toString());
        provider().fetch(ModuleRegistry.class).register(instance);
        invocationInfo = new InvocationInfo(instance);
    }

    @Override
    public ModuleLog getLog() {
        return log;
    }

    @Override
    public StarfaceComponentProvider provider() {
        return StarfaceComponentProvider.getInstance();
    }

    /** The stand-in's resources are plain files: the file at that path, or null. */
    @Override
    public File findResourceFile(String name) {
        File file = new File(name);
        return file.isFile() ? file : null;
    }

    @Override
    public InvocationInfo getInvocationInfo() {
        return invocationInfo;
    }
}
