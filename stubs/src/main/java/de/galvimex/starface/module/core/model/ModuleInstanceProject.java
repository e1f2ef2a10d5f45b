// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.model;

/** A module instance opened for editing; changes take effect when the registry updates the instance. */
public class ModuleInstanceProject {
    private final String id;
    private boolean disabled;

    public ModuleInstanceProject(String id, boolean disabled) {
        this.id = id;
        this.disabled = disabled;
    }

    public String getId() {
        return id;
    }

    public boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
