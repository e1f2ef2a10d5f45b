/*
 * Maps contact fields (EPerson constants) to CSV column positions, either from fixed layouts or
 * from the header line of a semicolon-separated template file. BuildContactTemplatefromFile reads
 * only that header and passes each cell to ConvertStringtoEPerson, which takes the text after the
 * first colon, cleans it, and resolves it to a constant by exact name. Short-dial columns become
 * the constant whose name ends in "short". GetDefaultHeaderFile writes labels in the same "label
 * [group:name]" form that ConvertStringtoEPerson parses back. The static log is shared by all
 * methods and must be assigned before a file template is built.
 */
package si.brivonix.contacts.exporter;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.File;
import java.io.FileReader;
import java.util.EnumMap;

import org.apache.logging.log4j.Logger;

import si.brivonix.contacts.exporter.utility.EnumHelper.EPerson;
import si.brivonix.contacts.exporter.utility.LogHelper;

public class TemplateProvider {
	/**
	 * Null until a caller assigns it; BuildContactTemplatefromFile and ConvertStringtoEPerson call
	 * it without a null check.
	 */
	public static Logger log = null;

	/**
	 * Gives 17 fields at columns 0 to 16, as a new map on each call. EPerson constants not listed
	 * here, such as comment, are absent from the map, whereas a template built from a file holds
	 * every key.
	 */
	public static EnumMap<EPerson, Integer> GetDefaultContactTemplate()
	{
		EnumMap<EPerson, Integer> Template = new EnumMap<EPerson, Integer>(EPerson.class);
		Template.put(EPerson.firstname, 0);
		Template.put(EPerson.familyname, 1);
		Template.put(EPerson.company, 2);
		Template.put(EPerson.street, 3);
		Template.put(EPerson.postcode, 4);
		Template.put(EPerson.city, 5);
		Template.put(EPerson.state, 6);
		Template.put(EPerson.phone, 7);
		Template.put(EPerson.phoneshort, 8);
		Template.put(EPerson.homephone, 9);
		Template.put(EPerson.homephoneshort, 10);
		Template.put(EPerson.mobile, 11);
		Template.put(EPerson.mobileshort, 12);
		Template.put(EPerson.fax, 13);
		Template.put(EPerson.faxshort, 14);
		Template.put(EPerson.email, 15);
		Template.put(EPerson.url, 16);
		return Template;
	}
	
	/**
	 * Same order as the contact layout but with comment inserted at column 7, so every later field
	 * moves one column right: phone goes from 7 to 8 and url from 16 to 17, giving 18 entries.
	 */
	public static EnumMap<EPerson, Integer> GetDefaultUserTemplate()
	{
		EnumMap<EPerson, Integer> Template = new EnumMap<EPerson, Integer>(EPerson.class);
		Template.put(EPerson.firstname, 0);
		Template.put(EPerson.familyname, 1);
		Template.put(EPerson.company, 2);
		Template.put(EPerson.street, 3);
		Template.put(EPerson.postcode, 4);
		Template.put(EPerson.city, 5);
		Template.put(EPerson.state, 6);
		Template.put(EPerson.comment, 7);
		Template.put(EPerson.phone, 8);
		Template.put(EPerson.phoneshort, 9);
		Template.put(EPerson.homephone, 10);
		Template.put(EPerson.homephoneshort, 11);
		Template.put(EPerson.mobile, 12);
		Template.put(EPerson.mobileshort, 13);
		Template.put(EPerson.fax, 14);
		Template.put(EPerson.faxshort, 15);
		Template.put(EPerson.email, 16);
		Template.put(EPerson.url, 17);
		return Template;
	}
	
	/**
	 * Every EPerson key is present in the result, holding null unless a header column names it.
	 * A file that can't be opened or read throws an IllegalArgumentException with the cause, so no
	 * export runs on an empty template.
	 */
	public static EnumMap<EPerson, Integer> BuildContactTemplatefromFile(File TemplateFile)
	{
		EnumMap<EPerson, Integer> Template = new EnumMap<EPerson, Integer>(EPerson.class);
		EPerson Target = null;
		// Counter advances for every header cell, recognised or not, so each stored position stays
		// equal to that cell's column index.
		int Counter = 0;
		for (EPerson Person : EPerson.values()){
			Template.put(Person, null);
		}
		// The reader is closed also when reading the header throws.
		try (FileReader Reader = new FileReader(TemplateFile)) {
			log.debug("Reading File: " + TemplateFile.getAbsolutePath());
			CSVParser Parser = new CSVParserBuilder().withSeparator(';').build();
			CSVReader CReader = new CSVReaderBuilder(Reader).withCSVParser(Parser).build();
			String[] Line; 
			// Only the header line is read; each column maps to its field by position
			if ( ( Line = CReader.readNext() ) != null ) 
			{
				for(String Piece : Line){
					// Unrecognised cells yield null and are skipped, but they still use up a
					// column. For the header "Vorname [contact:firstname];Notiz;Fax
					// [telephone:fax]" this stores firstname at 0 and fax at 2.
					Target = ConvertStringtoEPerson(Piece);
					if (Target != null)
					{
						log.debug("Adding " + Target + " to Point " + Counter);
						// If two columns name the same field, the later column's position replaces
						// the earlier one.
						Template.put( Target, Counter);
					}
					Counter++;
				}
			}			
			log.debug("File Reading Finished. Closing File");
			// Closes the CSV reader before try-with-resources closes the FileReader it wraps.
			CReader.close();
		} catch (Exception e) {
			throw new IllegalArgumentException("Template can't be read: " + TemplateFile.getAbsolutePath(), e);
		}
		return Template;
	}
	
	/**
	 * Eighteen labels in "label [group:name]" form, with short-dial columns written as "short
	 * dial(name)" to match what ConvertStringtoEPerson expects.
	 */
	public static String[] GetDefaultHeaderFile()
	{
		String[] HeaderFile = new String[18];
		HeaderFile[0] = "Vorname [contact:firstname]";
		HeaderFile[1] = "Name [contact:familyname]";
		HeaderFile[2] = "Firma [contact:company]";
		HeaderFile[3] = "Stra\ufffde [address:street]";
		HeaderFile[4] = "PLZ [address:postcode]";
		HeaderFile[5] = "Stadt [address:city]";
		HeaderFile[6] = "Bundesland [address:state]";
		HeaderFile[7] = "Rufnummer Intern[module:internalphone]";
		HeaderFile[8] = "Rufnummer [telephone:phone]";
		HeaderFile[9] = "Rufnummer [telephone:short dial(phone)]";
		HeaderFile[10] = "Privat [telephone:homephone]";
		HeaderFile[11] = "Privat [telephone:short dial(homephone)]";
		HeaderFile[12] = "Mobil [telephone:mobile]";
		HeaderFile[13] = "Mobil [telephone:short dial(mobile)]";
		HeaderFile[14] = "Fax [telephone:fax]";
		HeaderFile[15] = "Fax [telephone:short dial(fax)]";
		HeaderFile[16] = "E-Mail [email:e-mail]";
		HeaderFile[17] = "URL [email:url]";
		return HeaderFile;
	}
	
	/**
	 * Returns null for any cell it can't resolve, logging the reason, so callers only need a null
	 * check.
	 */
	private static EPerson ConvertStringtoEPerson(String StringtoConvert)
	{
		// For "Name [contact:familyname]" this gives Temp[1] = "familyname]", which becomes
		// "familyname" once the bracket is removed. If the cell has more colons, only the text
		// between the first and second colon is used.
		String[] Temp = StringtoConvert.split(":");
		if (Temp.length < 2)
		{
			log.debug("TemplatePiece: " + StringtoConvert + " is not valid!"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		String SPerson = Temp[1];
		SPerson = SPerson.replace("]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// For "short dial(mobile)", removing the words and brackets leaves "mobile", which is
		// resolved as mobileshort.
		if (SPerson.contains("short dial")) //$NON-NLS-1$
		{
			log.debug("Trying to Convert Templatepiece:" + SPerson); //$NON-NLS-1$
			SPerson = SPerson.replace("short dial", ""); //$NON-NLS-1$ //$NON-NLS-2$
			SPerson = SPerson.replace("(", ""); //$NON-NLS-1$ //$NON-NLS-2$
			SPerson = SPerson.replace(")", ""); //$NON-NLS-1$ //$NON-NLS-2$
			log.debug("Converting to Short Dial for: " + SPerson); //$NON-NLS-1$
			try {
				return EPerson.valueOf(SPerson + "short"); //$NON-NLS-1$
			}
			catch(Exception e)
			{
				log.debug ("Conversion Failed!");  //$NON-NLS-1$
				LogHelper.EtoStringLog(log, e);
				return null;
			}
		}
		else
		{
			// Hyphens are removed only in this branch, so "e-mail" resolves as "email".
			SPerson = SPerson.replace("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				log.debug("Trying to Convert Templatepiece:" + SPerson); //$NON-NLS-1$
				// valueOf needs an exact, case-sensitive match with no surrounding spaces.
				// "[contact: firstname]" therefore fails and gives null.
				return EPerson.valueOf(SPerson);
			}
			catch(Exception e)
			{
				log.debug ("Conversion Failed!");  //$NON-NLS-1$
				LogHelper.EtoStringLog(log, e);
				return null;
			}
		}
	}
}
