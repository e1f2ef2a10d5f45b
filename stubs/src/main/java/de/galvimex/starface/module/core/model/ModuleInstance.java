// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.model;

/** A configured instance of a module. */
public class ModuleInstance {
    private final String id;
    private boolean disabled;

    public ModuleInstance(String id) {
        this.id = id;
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
