/*
 * Exports one account's address-book contacts to a semicolon-separated CSV file whose column
 * layout comes from a template mapping each EPerson field to a column index. execute builds the
 * template, either from a file or the default, and sizes each row from the highest index. It then
 * searches the address book for the account and folder and, in private mode, keeps only contacts
 * listed for the account in the personacl table. Finally it writes a header row and one row per
 * contact. Short-dial fields are read from the contact's property add-ons by grouping number
 * through GetPropAdd, and every other field by property name through GetEntryName and GetProp.
 * Results leave through the ExportPath and Success output variables.
 */
package si.brivonix.contacts.exporter;

import com.opencsv.CSVWriter;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.frontend.addressbook.form.AddressbookContact;
import de.galvimex.starface.frontend.addressbook.form.DataEntry;
import de.galvimex.starface.frontend.addressbook.form.SearchResultWithEstimate;
import de.galvimex.starface.manager.beans.SearchBean;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;
import de.galvimex.starface.persistence.connector.addressbook.AddressBookHandler;
import de.galvimex.starface.persistence.connector.addressbook.AddressBookInterface;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.Logger;

import si.brivonix.contacts.exporter.utility.EnumHelper.EPerson;
import si.brivonix.contacts.exporter.utility.Standards;

@Function(visibility = Visibility.Private, rookieFunction = false, description = "")
public class ExportContacts implements IBaseExecutable
{
	/**
	 * The value -1 means no account was given, and execute then returns before searching, so no
	 * file is written and Success stays false.
	 */
	@InputVar(label = "STARFACE_USER", description = "STARFACE_USER", type = VariableType.STARFACE_USER)
	public Integer STARFACE_USER = -1;	
	/**
	 * Used as the address-book search base, but execute clears it when isPrivate is set.
	 */
	@InputVar(label = "Foldername", description = "Foldername", type = VariableType.STRING)
	public String Foldername 		= "";
	@InputVar(label = "isPrivate", description = "", type = VariableType.BOOLEAN)
	public boolean isPrivate	 	= false;
	/**
	 * When true the template is read from Templatelocation; otherwise the default template is
	 * used.
	 */
	@InputVar(label = "hasTemplate", description = "", type = VariableType.BOOLEAN)
	public boolean hasTemplate		= false;
	@InputVar(label = "Templatelocation", description = "Location fo the Template", type = VariableType.STRING)
	public String Templatelocation 	= "";
	
	
	
	/**
	 * Assigned before the account check, so it holds a path even on runs that write no file.
	 */
	@OutputVar(label = "ExportPath", description = "", type = VariableType.OBJECT)
	public String ExportPath 		= "";
	/**
	 * Set to true only after the CSV has been written and closed; every early return leaves it
	 * false.
	 */
	@OutputVar(label = "Success", description = "", type = VariableType.BOOLEAN)
	public Boolean Success 			= false;
    
    StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();
	
	
    @SuppressWarnings("unused")
	public void execute(IRuntimeEnvironment context) throws Exception {
    	

        final Logger log = context.getLog();
        // TemplateProvider logs through a static field, so it must be assigned before any template
        // is built.
        TemplateProvider.log = log;
        log.debug("Building Template");
        
        EnumMap<EPerson, Integer> template = null;
        
        if(isPrivate) {
        	log.debug("It's Private. Setting Searchbase to Private");
        	// Clearing the folder makes the search run with an empty search base, which the log
        	// line above treats as the private one.
        	Foldername = "";
        }
        
        if(hasTemplate) {
        	template = TemplateProvider.BuildContactTemplatefromFile(new File(Templatelocation));
        }else {
        	template = TemplateProvider.GetDefaultContactTemplate();
        }
        // Row width is the highest mapped index plus one, and null indices are ignored; for
        // indices 0, 3 and 7 the loop finds 7 and size becomes 8.
        Integer size = -1;
        
        for(Map.Entry<EPerson,Integer> entry : template.entrySet()) {
        	if(entry.getValue() != null) {
        		if(entry.getValue() > size) {
    				size = entry.getValue();
    			}
        	}
        }
        size++;//<- Size Wir als 0Index aber die länge bracuhcen wir  ums klar zu sein.
        log.debug("Template Size: " + size);
        log.debug("Template:");
        for(Map.Entry<EPerson,Integer> entry : template.entrySet()){
        	log.debug(entry.getKey().toString() +" : " +entry.getValue());    	
        }
        
		final AddressBookHandler handler = context.provider().fetch(AddressBookHandler.class);
		final AddressBookInterface addressBookInterface = handler.getAddressBookInterface();
		ExportPath = Standards.ExportPath();
		log.debug("ExportPath set to: " + ExportPath);
		// Returns after ExportPath is set but before any search or file access.
		if (STARFACE_USER == -1){
			log.debug("No Account supplied.");
    		return;
    	}
    	final SearchBean searchBean = new SearchBean( );
        searchBean.setAccountId(STARFACE_USER);
        // A page size of Integer.MAX_VALUE asks for every matching contact in a single page.
        searchBean.setPageSize(Integer.MAX_VALUE);
        searchBean.setSearchBase(Foldername);
        log.debug("Executing Search: "+STARFACE_USER +'-' +Foldername);
        SearchResultWithEstimate searchResult = addressBookInterface.search( searchBean, "", true);
        
        if(isPrivate) {
        	// keep only contacts the account has an ACL entry for
        	List<List<Object>> aclList = GetACLforPerson(STARFACE_USER,log);
        	// Each contact's id is compared with the string form of the first column of every ACL
        	// row, and the contact is kept on the first match. If the ACL query fails, the list is
        	// empty, every contact is dropped, and the check below ends the run.
        	List<AddressbookContact> srfiltered = new ArrayList<>();
        	String PersonId = null;
        	
        	for(AddressbookContact contact : searchResult.getContacts()) {
        		for(List<Object> subList : aclList) {
        			PersonId = subList.get(0).toString();
	    			if (contact.getId().equals(PersonId)) {
	    				srfiltered.add(contact);
	    				break;
	    			}
        		}
        	}
        	searchResult.setContacts(srfiltered);
        }

        // With no contacts the method returns before creating the file, so no header-only CSV is
        // produced.
        if(searchResult.getContacts().size() == 0) {
        	log.debug("Search returned 0 Contacts.");
    		return;
    	}
        log.debug("Found: " +searchResult.getContacts().size()+" Contacts");
        log.debug("Writing Contacts");
        // Opening a FileWriter without append replaces any existing file at ExportPath.
        FileWriter fileWriter = new FileWriter(new File(ExportPath));
        CSVWriter csvWriter = new CSVWriter(fileWriter, ';', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);
    //title
        String[] line = null;
        
         Map<String, DataEntry> prop = null;
         Map<String, DataEntry> propAdd = null ;
        // The header labels each mapped column as "[export:<key>]" at that key's index; indices no
        // key maps to stay null.
        line = new String[size];
        for(Map.Entry<EPerson,Integer> entry : template.entrySet()) {
        	if(entry.getValue() != null) {
        		line[entry.getValue()] = "[export:"+entry.getKey().toString()+"]";  	
        	}
        }
        csvWriter.writeNext(line);
    //Data
        for(AddressbookContact contact : searchResult.getContacts()) {
        	 prop = contact.getContactProperties();
            propAdd = contact.getPropertyAddons();
        	// A fresh array per contact keeps values from the previous contact out of unmapped
        	// columns.
        	line = new String[size];
        	for(Map.Entry<EPerson,Integer> entry : template.entrySet()) {
        		//variabler Index == Skip
        		if(entry.getValue() == null) {continue;}
        		// The short-dial keys are matched by grouping in the add-ons, because GetPropAdd
        		// finds them by grouping number rather than by property name; all other keys go
        		// through the name lookup.
        		switch(entry.getKey()) {
        			case faxshort:case fax2short:case fax3short:case homephoneshort:
        			case mobileshort: case mobile2short: case mobile3short:
        			case phoneshort: case phone2short: case phone3short: case phone4short: case phone5short:
        			case phone6short: case phone7short:
        				line[entry.getValue()] = GetPropAdd(propAdd, entry.getKey());
        				break;
        				
        			default:
        				line[entry.getValue()] = GetProp(prop, GetEntryName(entry.getKey()));
        		}
        	}	
        	csvWriter.writeNext(line);
        }
     //close  
        
        csvWriter.close();
        fileWriter.close();
        
        Success = true;
        log.debug("Writing Done.");
        log.debug("File Available at: "+ExportPath);
	}
	
	/**
	 * Returns "" when the name is absent or its value is null; otherwise HTML4 entities are
	 * decoded, so "A &amp; B" becomes "A & B".
	 */
	public String GetProp(Map<String, DataEntry> prop, String s)
    {
        if(prop.get(s) == null){return "";}
        if(prop.get(s).getValue() == null) {return "";}
        return StringEscapeUtils.unescapeHtml4(prop.get(s).getValue());
    }

	public String GetPropAdd(Map<String, DataEntry> prop, EPerson key) {
		// Each short-dial key maps to a fixed grouping number, for example mobile2short to "10"
		// and phoneshort to "1"; any other key keeps -1 and is searched as "-1".
		Integer grouping = -1;
		switch(key) {
		
		case faxshort:  grouping = 12; break;
		case fax2short:  grouping = 13; break;
		case fax3short:  grouping = 14; break;
		case homephoneshort: grouping = 2; break;
		case mobileshort: grouping = 9; break;
		case mobile2short: grouping = 10; break;
		case mobile3short: grouping = 11; break;
		
		case phoneshort: grouping = 1; break;
		case phone2short: grouping = 3; break;
		case phone3short: grouping = 4; break;
		case phone4short: grouping = 5; break;
		case phone5short: grouping = 6; break;
		case phone6short: grouping = 7; break;
		case phone7short: grouping = 8; break;
		default:
			break;
		}
		String sGrouping = String.valueOf(grouping);
		
		// Returns the value of the first add-on whose grouping string equals the target, so if
		// several share a grouping, the map's iteration order decides which one is used.
		for(Map.Entry<String, DataEntry> entry : prop.entrySet()) {
			if(entry.getValue().getGrouping().equals(sGrouping)) {
				if(entry.getValue().getValue() == null) {return "";}
				return StringEscapeUtils.unescapeHtml4(entry.getValue().getValue());
			}
		}
		return "";
	}
	
	/**
	 * Turns a key into its contact-property name: email becomes "e-mail", pobox2 becomes
	 * "po-box2", phone3short becomes "short dial(phone3)" after "short" is stripped, and any other
	 * key is used as its enum name.
	 */
	private String GetEntryName(EPerson key) {
		switch(key) {
			case faxshort:case fax2short:case fax3short:case homephoneshort:
			case mobileshort: case mobile2short: case mobile3short:
			case phoneshort: case phone2short: case phone3short: case phone4short: case phone5short:
			case phone6short: case phone7short:
				return "short dial(" + key.toString().replace("short", "") + ")";
			
			case email: return "e-mail";
			case email2: return "e-mail2";
			
			case pobox2: return "po-box2";
			case pobox3: return "po-box3";
			
			default: return key.toString();
		}
	}
	
	/**
	 * Each row is a list of column values, here just personid. Returns an empty list if the query
	 * fails, so that nothing is exported.
	 */
	private List<List<Object>> GetACLforPerson(int STARFACE_ACCOUNT, Logger log)
    {
        // If GetSFConnection returns null, the createStatement call below throws inside the try,
        // and the catch turns that into the empty list.
        Connection connection = GetSFConnection(log);
        String sql = "SELECT personid FROM personacl WHERE acaccountid="+STARFACE_ACCOUNT;
        Statement stmt;
        // Closing the connection also closes its statement and result set.
        try (connection) {
            stmt = connection.createStatement();
            stmt.execute(sql);
            List<List<Object>> aclList = new ArrayList<>();
        	ResultSet rs = stmt.getResultSet();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()){
                List<Object> items = new ArrayList<>(md.getColumnCount());
                // JDBC column indices start at 1, so the loop runs through getColumnCount
                // inclusive.
                for (int i = 1; i <= md.getColumnCount(); i++){
                    items.add(rs.getObject(i));
                }
               aclList.add(items);
            }	
            return aclList;
        }catch(Exception e) {
        	log.debug("Fehler beim Verarbeiten der ACLList!" + e.getMessage());
        }
        return new ArrayList<>();
    }
	
    /**
     * Opens a new JDBC connection to the local PostgreSQL database on each call, and the caller
     * must close it. If the driver class is missing or the connection fails, it logs the error and
     * returns null.
     */
    public Connection GetSFConnection(Logger log)
    {
        try
        {
            // Loading the driver class registers it with DriverManager before the connection is
            // requested.
            Class.forName("org.postgresql.Driver");
            String url = "jdbc:postgresql://127.0.0.1/asterisk";
            return DriverManager.getConnection(url, "asterisk", "<db-password>");
        }
        catch (ClassNotFoundException e)
        {
            log.debug("Fehler beim Abrufen der Starface Datenbankverbindung!");
            log.debug(e.getMessage());
        }
        catch (SQLException e)
        {
        	log.debug("Fehler beim Abrufen der Starface Datenbankverbindung!");
        	log.debug(e.getMessage());
        }
        return null;
    }

}
