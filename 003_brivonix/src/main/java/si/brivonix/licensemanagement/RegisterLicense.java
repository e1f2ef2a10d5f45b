/*
 * Validates and activates a license4j license for the module and caches the outcome in
 * module-scope storage. execute reads the cached activation flag and next check date, and calls
 * CheckLicense unless the flag is true and the date is not yet past. CheckLicense validates the
 * key and auto-activates it. It then compares product ID, version and edition with the inputs and
 * with the editions allowed for the current account count, and on success stores a check date 30
 * days ahead. execute then writes isValid back as the flag in both branches. The key constants and
 * the formatter are shared with IsLicenseValid.
 */
package si.brivonix.licensemanagement;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;
import de.galvimex.starface.module.core.runtime.functions.db.ReadValue;
import de.galvimex.starface.module.core.runtime.functions.db.WriteValue;
import de.galvimex.starface.persistence.connector.PersonAndAccountHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.logging.log4j.Logger;

@Function(visibility = Visibility.Private, rookieFunction = false, description = "Registriere die Lizenz bei License4J")
public class RegisterLicense implements IBaseExecutable {

	@InputVar(label = "Lizenz", description = "Lizenz aus der GUI", type = VariableType.STRING)
	public String ProductKey = "";

	@InputVar(label = "PublicKey", description = "Der Publickey aus der License4J GUI", type = VariableType.STRING)
	public String PublicKey = "";
	
	@InputVar(label = "ProductID", description = " Die Produkt ID des zu Registrierenden Moduls", type = VariableType.STRING)
	public String ProductID = "";
	
	@InputVar(label = "Version", description = "Die Version des Moduls", type = VariableType.STRING)
	public String Version = "";
	
	@InputVar(label = "Hiddenvar", description = "Versteckte Generierungsvariable aus der License4J GUI", type = VariableType.STRING)
	public String Hiddenvar = "";
	
	@OutputVar(label = "isValid", description = "Gibt zuruck, ob die Lizenz erfolgreich aktiviert wurde", type = VariableType.BOOLEAN)
	public boolean isValid = false;
	
	@OutputVar(label = "Result", description = "", type = VariableType.STRING)
	public String Result = "";
	
	
	StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();

	/**
	 * Storage key names are also read by IsLicenseValid; renaming them leaves values stored under
	 * the old names unread.
	 */
	public static String ActivationFlag = "FLAG_LICENSE_ACTIVE";
	public static String NextCheckDate = "NEXT_CHECK_DATE";
	
	/**
	 * Day.month.year pattern, used for log output and for IsLicenseValid's NextCheckDate string.
	 */
	public static SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy");
	
	@Override
	public void execute(IRuntimeEnvironment context) throws Exception {
		Logger log = context.getLog();	
		
		log.info(System.lineSeparator() + "########### Lizenzprüfung ###########");
		
		// Only the last four characters of the key reach the log, via maskKey.
		log.info("Produktkey:" + maskKey(ProductKey));	
		
		ReadValue RV = new ReadValue();
		RV.scope = "Module";
		RV.key = ActivationFlag;
		RV.execute(context);
		
		// Only a stored Boolean sets isValid; otherwise it stays false, which forces a full check
		// below.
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
		RV.key = NextCheckDate;
		RV.execute(context);
		
		// This local shadows the static key field of the same name, so from here on NextCheckDate
		// in execute means the Date. Its default is this moment, and the comparison below builds a
		// later Date, so a missing date only skips the check if both fall in the same millisecond.
		Date NextCheckDate = new Date();
		if(RV.value != null) {
			if(RV.value instanceof Date) {
				try {
					NextCheckDate = (Date)RV.value;
				} catch (Exception e) {
					NextCheckDate = new Date();
					RLLogHelper.EtoStringLog(log, e);
				}
			}
		}
		
		log.debug("Lizenz ist:" + isValid);
		log.debug("Nächstes Prüfungsdatum ist:" + SDF.format(NextCheckDate));
		
		// For example, with the flag true and the date ten days ahead, no validation runs. With
		// the flag false, CheckLicense runs whatever the date.
		if(isValid && (!NextCheckDate.before(new Date()))) {
			log.info("Lizenz ist aktiv, und muss nicht überprüft werden!");
			log.info("Nächste Lizenzprüfung:" + SDF.format(NextCheckDate));
			
			Result = "Lizenz ist aktiv!";
		}else {
			CheckLicense(context);
		}
		
		// Runs after either branch, so the stored flag always matches this run's outcome,
		// including a drop to false; a failed write is only logged.
		WriteValue WV = new WriteValue();
		WV.scope ="Module";
		WV.key = ActivationFlag;
		WV.value = isValid;
		
		try {
			WV.execute(context);
		} catch (Exception e) {
			RLLogHelper.EtoStringLog(log, e);
		}
		
		log.info(System.lineSeparator() +"#####################################");
	}
	
	private void CheckLicense(IRuntimeEnvironment context) {
		Logger log = context.getLog();
		
		log.debug("Lizenzierung wird durchgeführt...");
		
		log.debug("Lizenzschlüssel:" + maskKey(ProductKey));
		// The status returned here sets isValid and the Result text. Every status except
		// LICENSE_VALID ends with isValid false, and unlisted statuses use their enum name as
		// Result.
		License license = LicenseValidator.validate(ProductKey, PublicKey, Hiddenvar, null, null, 0);
		
		switch (license.getValidationStatus()) {
		    case LICENSE_VALID:				
		    	isValid = true;
				Result = "Lizenz ist aktiv!";
				break;
		    case LICENSE_INVALID:					
		    	isValid = false;		    	
				log.info("Die Lizenz ist ungültig, oder existiert nicht");
				Result = "Die Lizenz ist ungültig, oder existiert nicht";
		        break;
		    case LICENSE_EXPIRED:
		    	isValid = false;
				log.info("Die Lizenz ist abgelaufen.");
				Result = "Die Lizenz ist abgelaufen.";
		        break;
		    case MISMATCH_HARDWARE_ID:
		    	isValid = false;
				log.info("Diese Lizenz ist an eine andere Hardware ID gebunden!");
				Result = "Diese Lizenz ist an eine andere Hardware ID gebunden! Bitte Kontaktieren sie die Musterfirma AG";
		        break;
		    case INCORRECT_SYSTEM_TIME:
		    	isValid = false;
				log.info("Die Systemzeit ist falsch. Bitte korrigieren sie die Systemzeit und versuchen sie es erneut.");
				Result = "Die Systemzeit ist falsch. Bitte korrigieren sie die Systemzeit und versuchen sie es erneut.";
		        break;		       
		    default:
		    	isValid = false;
		        log.info(license.getValidationStatus().toString());
				Result = license.getValidationStatus().toString();
		}
		
		// Only LICENSE_VALID reaches activation.
		if(!isValid) {
			return;
		}
		
		License activatedLicense = LicenseValidator.autoActivate(license);
		if(activatedLicense.isActivationCompleted()) {
			
			
	
			log.debug("Lizenz ist gültig.");	
					
			LicenseText LT = activatedLicense.getLicenseText();	
			List<String> AllowedEditions = getAllowedEditions(context);
			
			log.debug(ProductID + " == " + LT.getLicenseValidProductID());
			log.debug(Version + " == " + LT.getLicenseValidProductVersion());
			log.debug(AllowedEditions.toString() + " == " + LT.getLicenseValidProductEdition());
					
			// All three must hold: ProductID and Version are compared exactly and
			// case-sensitively, and the edition must be in the allowed list. With 35 accounts, for
			// example, a COMPACT license fails and a PRO license passes.
			if(ProductID.equals(LT.getLicenseValidProductID()) 
				&& Version.equals(LT.getLicenseValidProductVersion())
				&& AllowedEditions.contains(LT.getLicenseValidProductEdition())
				) {					
				log.debug("Es wurde eine valide Edition gefunden!");
				
				log.info("Aktivierte Edition:" + LT.getLicenseValidProductEdition());
				
				Date D = new Date();				
				// Only a full match pushes the next check 30 days from now; until then execute
				// trusts the cached flag.
				D = DateUtils.addDays(D, 30);
				
				log.debug("Nächste Aktivierung: " + SDF.format(D));
				
				WriteValue WV = new WriteValue();
				WV.scope = "Module";
				WV.key = NextCheckDate;
				WV.value = D;
				try {
					WV.execute(context);
				} catch (Exception e) {
					RLLogHelper.EtoStringLog(log, e);
				}
										
				isValid = true;
			}else {
				log.info("Keine Unterstützte Edition. Das Modul benötig mindestens: " + LT.getLicenseValidProductEdition());
				Result = "Keine Unterstützte Edition. Das Modul benötig mindestens: " + LT.getLicenseValidProductEdition();		
				isValid = false;
			}			
		}else {
			// Activation did not complete, so isValid drops to false and both status values are
			// logged.
			log.info("Lizenz ist nicht gültig!");	
			log.info(activatedLicense.getActivationStatus());
			log.info(activatedLicense.getValidationStatus());
			isValid = false;
		}		
	}
	
	// Editionen, die bei der aktuellen Benutzeranzahl zulässig sind
	private List<String> getAllowedEditions(IRuntimeEnvironment context) {
		
		PersonAndAccountHandler PAAH = context.provider().fetch(PersonAndAccountHandler.class);
							
		// The account count without root picks the tier, and the bounds are inclusive. 20 accounts
		// allow all five editions, 21 drop COMPACT, 41 drop PRO, 81 leave ENTERPRISE and PLATINUM,
		// and above 750 only PLATINUM remains.
		Integer UserCount = PAAH.getAccountCountWithoutRoot();
		List<String> AllowedEditions = new ArrayList<String>();
		
		if(UserCount <= 20) {
			AllowedEditions.add("COMPACT");
			AllowedEditions.add("PRO");
			AllowedEditions.add("ADVANCED");
			AllowedEditions.add("ENTERPRISE");
			AllowedEditions.add("PLATINUM");
		}else if(UserCount  <= 40) {
			AllowedEditions.add("PRO");
			AllowedEditions.add("ADVANCED");
			AllowedEditions.add("ENTERPRISE");
			AllowedEditions.add("PLATINUM");
		}else if(UserCount <= 80) {
			AllowedEditions.add("ADVANCED");
			AllowedEditions.add("ENTERPRISE");
			AllowedEditions.add("PLATINUM");
		}else if(UserCount <= 750) {
			AllowedEditions.add("ENTERPRISE");
			AllowedEditions.add("PLATINUM");
		}else {
			AllowedEditions.add("PLATINUM");				
		}
		return AllowedEditions;
	}
	
	// Lizenzschlüssel nur gekürzt ins Log schreiben
	private static String maskKey(String key) {
		// A null key or one of up to four characters shows only the mask; longer keys keep their
		// last four, e.g. ABCD-1234 becomes ****1234.
		if(key == null || key.length() <= 4) {
			return "****";
		}
		return "****" + key.substring(key.length() - 4);
	}
	
}
