// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime.functions.callHandling;

import de.galvimex.starface.module.core.runtime.IAGIRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;

/** A function that the host runs inside a call, with the call-handling environment. */
public abstract class CallHandlingFunction implements IBaseExecutable {

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {
        executeImpl((IAGIRuntimeEnvironment) context);
    }

    protected abstract void executeImpl(IAGIRuntimeEnvironment context) throws Exception;
}
