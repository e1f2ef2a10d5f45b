/*
 * Checked exception that keeps the clashing module and STARFACE versions for callers; for "1.0"
 * and "9.0" its message reads "Module version 1.0 is too old for STARFACE 9.0."
 */
package com.obmelix.license.starface.module.api.exception;

/**
 * The module's version is too old for the STARFACE version it runs on.
 */
public class ModuleVersionTooOldException extends Exception {

    private final String moduleVersion;

    private final String starfaceVersion;

    public ModuleVersionTooOldException(String moduleVersion, String starfaceVersion) {
        super(String.format("Module version %s is too old for STARFACE %s.", moduleVersion, starfaceVersion));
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
