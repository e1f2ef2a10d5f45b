// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime.functions.db;

import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;

/** Host function that gives back the value that WriteValue kept under the scope and key, or null. */
public class ReadValue implements IBaseExecutable {
    public String scope;
    public String key;
    public Object value;

    @Override
    public void execute(IRuntimeEnvironment context) {
        value = WriteValue.VALUES.get(scope + "/" + key);
    }
}
