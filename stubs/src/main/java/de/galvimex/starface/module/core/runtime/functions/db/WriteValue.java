// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime.functions.db;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;

/** Host function that keeps a value under its scope and key (in memory here). */
public class WriteValue implements IBaseExecutable {
    static final Map<String, Object> VALUES = Collections.synchronizedMap(new HashMap<>());

    public String scope;
    public String key;
    public Object value;

    @Override
    public void execute(IRuntimeEnvironment context) {
        VALUES.put(scope + "/" + key, value);
    }
}
