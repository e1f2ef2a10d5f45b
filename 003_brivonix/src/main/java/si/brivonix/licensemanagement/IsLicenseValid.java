/*
 * Reads the license state that RegisterLicense caches in module-scope storage and exposes it as
 * output variables, without validating anything itself. The activation flag and the next check
 * date are looked up under RegisterLicense's key constants, one ReadValue each. The date is
 * formatted with RegisterLicense's shared dd.MM.yyyy formatter.
 */
package si.brivonix.licensemanagement;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;
import de.galvimex.starface.module.core.runtime.functions.db.ReadValue;

import java.util.Date;

import org.apache.logging.log4j.Logger;

@Function(visibility = Visibility.Private, rookieFunction = false, description = "")
public class IsLicenseValid implements IBaseExecutable {

	@OutputVar(label = "isValid", description = "", type = VariableType.BOOLEAN)
	public boolean isValid = false;
	
	@OutputVar(label = "NextCheckDate", description = "", type = VariableType.STRING)
	public String NextCheckDate = "";

	StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();
	
	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		Logger log = context.getLog();
		
		ReadValue RV = new ReadValue();
		RV.scope = "Module";
		RV.key = RegisterLicense.ActivationFlag;
		RV.execute(context);
		
		// Only a stored Boolean changes isValid; a missing or differently typed value keeps the
		// default false.
		if(RV.value != null) {
			if(RV.value instanceof Boolean) {
				try {
					isValid = (boolean)RV.value;
				} catch (Exception e) {
					isValid = false;
					RLLogHelper.EtoStringLog(log, e);
				}
			}
		}
		
		RV  = new ReadValue();
		RV.scope = "Module";
		RV.key = RegisterLicense.NextCheckDate;
		RV.execute(context);
		
		// Starts as the current time, so a missing or non-Date value still yields today's date in
		// the output.
		Date D = new Date();
		if(RV.value != null) {
			if(RV.value instanceof Date) {
				try {
					D = (Date)RV.value;
				} catch (Exception e) {
					D = new Date();
					RLLogHelper.EtoStringLog(log, e);
				}
			}
		}
		
		NextCheckDate = RegisterLicense.SDF.format(D);
	}
	
}
