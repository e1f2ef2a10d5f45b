// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

/** Thrown by a function to end the module's flow. */
public class ExitException extends Exception {
}
