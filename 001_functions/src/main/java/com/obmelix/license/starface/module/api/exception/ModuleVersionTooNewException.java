/*
 * Checked exception that keeps the clashing module and STARFACE versions for callers; for "2.0"
 * and "8.1" its message reads "Module version 2.0 is too new for STARFACE 8.1."
 */
package com.obmelix.license.starface.module.api.exception;

/**
 * The module's version is too new for the STARFACE version it runs on.
 */
public class ModuleVersionTooNewException extends Exception {

    private final String moduleVersion;

    private final String starfaceVersion;

    public ModuleVersionTooNewException(String moduleVersion, String starfaceVersion) {
        super(String.format("Module version %s is too new for STARFACE %s.", moduleVersion, starfaceVersion));
        this.moduleVersion = moduleVersion;
        this.starfaceVersion = starfaceVersion;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getStarfaceVersion() {
        return starfaceVersion;
    }
}
