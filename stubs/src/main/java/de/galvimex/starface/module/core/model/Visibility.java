// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.model;

/** Who may use a function in the module editor. */
public enum Visibility {
    Private
}
