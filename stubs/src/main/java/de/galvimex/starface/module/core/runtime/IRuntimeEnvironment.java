// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import java.io.File;

import de.starface.core.component.StarfaceComponentProvider;

/** What a function sees of the host while it runs. */
public interface IRuntimeEnvironment {
    ModuleLog getLog();

    StarfaceComponentProvider provider();

    /** The module's resource file of that name, or null. */
    File findResourceFile(String name);

    InvocationInfo getInvocationInfo();
}
