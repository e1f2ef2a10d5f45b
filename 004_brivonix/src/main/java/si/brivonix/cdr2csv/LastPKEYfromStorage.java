/*
 * Copies the static Storage.LAST_PKEY into the LAST_PKEY output, where a following step can use it
 * as the lower bound of the next export. It yields -1 until LastPKEYtoStorage has saved a value
 * while the Storage class is loaded.
 */
package si.brivonix.cdr2csv;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;

import org.apache.commons.logging.Log;

@Function(rookieFunction = false, visibility = Visibility.Private, description = "")
public class LastPKEYfromStorage implements IBaseExecutable {

    @OutputVar(label = "LAST_PKEY", description = "", type = VariableType.NUMBER)
    public Long LAST_PKEY = -1L;


    StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();


    @Override
    public void execute(IRuntimeEnvironment runtimeEnvironment) throws Exception {

        final Log log = runtimeEnvironment.getLog();

        // The value lives only in the static field; nothing here persists it elsewhere.
        LAST_PKEY = Storage.LAST_PKEY;

        log.debug("Last PKEY from Storage:" + LAST_PKEY);

    }
}
