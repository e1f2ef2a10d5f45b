// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

/** A module function: the host sets its input fields, calls execute and reads its output fields. */
public interface IBaseExecutable {
    void execute(IRuntimeEnvironment context) throws Exception;
}
