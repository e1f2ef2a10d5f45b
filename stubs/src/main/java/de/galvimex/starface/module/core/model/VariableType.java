// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.model;

/** The kinds of value a function's variable holds. */
public enum VariableType {
    BOOLEAN, DB_CONNECTION, FILE_RESOURCE, LIST, NUMBER, OBJECT, STARFACE_USER, STRING
}
