// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.galvimex.starface.module.core.model.ModuleInstance;
import de.galvimex.starface.module.core.model.ModuleInstanceProject;
import de.galvimex.starface.module.core.runtime.ModuleLog;

/** Host component that knows the module instances. */
public class ModuleRegistry {
    private final ModuleLog log = new ModuleLog("ModuleRegistry");
    private final Map<String, ModuleInstance> instances = new ConcurrentHashMap<>();

    public void register(ModuleInstance instance) {
        instances.put(instance.getId(), instance);
    }

    public ModuleInstanceProject getInstance4Edit(String id) {
        return new ModuleInstanceProject(id, instances.get(id).getDisabled());
    }

    public void activateModuleInstance(ModuleInstanceProject project, boolean active) {
        project.setDisabled(!active);
    }

    /** Writes the edited project back to its instance. */
    public void updateModuleInstance(ModuleInstanceProject project) {
        instances.get(project.getId()).setDisabled(project.getDisabled());
        log.info("Module instance " + project.getId() + (project.getDisabled() ? " deactivated" : " activated"));
    }
}
