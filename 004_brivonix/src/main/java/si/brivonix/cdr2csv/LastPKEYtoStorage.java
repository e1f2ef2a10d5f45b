/*
 * Saves the LAST_PKEY input into the static Storage.LAST_PKEY, where LastPKEYfromStorage reads it
 * back in a later run. The field is shared by every instance using the same loaded Storage class,
 * so the most recent save wins. A null input is stored as null.
 */
package si.brivonix.cdr2csv;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;

import org.apache.commons.logging.Log;

@Function(rookieFunction = false, visibility = Visibility.Private, description = "")
public class LastPKEYtoStorage implements IBaseExecutable {

    @InputVar(label = "LAST_PKEY", description = "", type = VariableType.NUMBER)
    public Long LAST_PKEY = -1L;

    StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();


    @Override
    public void execute(IRuntimeEnvironment runtimeEnvironment) throws Exception {

        final Log log = runtimeEnvironment.getLog();

        log.debug("Saving " + LAST_PKEY + " to storage");

        Storage.LAST_PKEY = LAST_PKEY;

    }
}
