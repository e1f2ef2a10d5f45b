/*
 * Exports the system's users to a semicolon-separated CSV file, writing one row for each pair of a
 * user and an address-book contact whose internal numbers are equal. execute first builds a
 * template that maps each person field to a column index, taken from a file or from a default. It
 * derives the row width from that template and writes a header row of "[export:field]"
 * placeholders. It then fills each matched row from the user record, from short-dial addons via
 * GetPropAdd, or from named contact properties via GetProp and GetEntryName. TemplateProvider
 * shares this run's logger through a static field that must be set before any template is built.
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
import de.galvimex.starface.persistence.connector.PersonAndAccountHandler;
import de.galvimex.starface.persistence.connector.addressbook.AddressBookHandler;
import de.galvimex.starface.persistence.connector.addressbook.AddressBookInterface;
import de.galvimex.starface.persistence.databean.core.ExtendedUserData;

import java.io.File;
import java.io.FileWriter;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.logging.log4j.Logger;

import si.brivonix.contacts.exporter.utility.EnumHelper;
import si.brivonix.contacts.exporter.utility.Standards;

@Function(visibility = Visibility.Private, rookieFunction = false,
        description = "")
public class ExportUsers implements IBaseExecutable {


    /**
     * The default of -1 means no account was given; execute then sets ExportPath and returns
     * without writing a file.
     */
    @InputVar(label = "STARFACE_USER", description = "STARFACE_USER", type = VariableType.STARFACE_USER)
    public Integer STARFACE_USER = -1;

    /**
     * When true, the template is read from the file at Templatelocation; when false, the default
     * user template is used and Templatelocation is ignored.
     */
    @InputVar(label = "hasTemplate", description = "", type = VariableType.BOOLEAN)
    public boolean hasTemplate = false;

    @InputVar(label = "Templatelocation", description = "Location fo the Template", type = VariableType.STRING)
    public String Templatelocation = "";

    /**
     * Set before the account check, so it holds a path even when no file was written; read Success
     * to know whether the file exists.
     */
    @OutputVar(label = "ExportPath", description = "", type = VariableType.OBJECT)
    public String ExportPath = "";

    /**
     * Becomes true only after the writers are closed; every early return leaves it false, and
     * exceptions propagate out of execute.
     */
    @OutputVar(label = "Success", description = "", type = VariableType.BOOLEAN)
    public Boolean Success = false;


    StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();

    @Override
    public void execute(IRuntimeEnvironment context) throws Exception {

        Logger log = context.getLog();

        // Assigned before building the template so that TemplateProvider logs into this run's
        // logger.
        TemplateProvider.log = log;
        log.debug("Building Template");


        EnumMap<EnumHelper.EPerson, Integer> Template = null;
        if (hasTemplate) {
            Template = TemplateProvider.BuildContactTemplatefromFile(new File(Templatelocation));
        } else {
            Template = TemplateProvider.GetDefaultUserTemplate();
        }

        // Size becomes the highest column index plus one, and null indices are ignored; for
        // indices 0, 3 and 7, Size is 8. An empty template or one with only null indices gives -1
        // + 1 = 0, so every row is an empty array.
        Integer Size = -1;
        for (Map.Entry<EnumHelper.EPerson, Integer> Entry : Template.entrySet()) {
            if (Entry.getValue() != null && Entry.getValue() > Size) {
                Size = Entry.getValue();
            }
        }
        Size = Size + 1;
        log.debug("Template Size: " + Size);
        log.debug("Template:");
        for (Map.Entry<EnumHelper.EPerson, Integer> Entry : Template.entrySet()) {
            log.debug(Entry.getKey().toString() + " : " + Entry.getValue());
        }


        AddressBookHandler ABH = context.provider().fetch(AddressBookHandler.class);
        PersonAndAccountHandler PAH = context.provider().fetch(PersonAndAccountHandler.class);

        AddressBookInterface ABI = ABH.getAddressBookInterface();


        ExportPath = Standards.ExportPath();
        log.debug("ExportPath set to: " + ExportPath);
        if (STARFACE_USER == -1) {
            log.debug("No Account supplied.");
            return;
        }

        // A page size of Integer.MAX_VALUE lets a single result page hold every match, so no
        // paging is needed; the search base "users" limits the results to user entries for this
        // account.
        SearchBean SB = new SearchBean();
        SB.setAccountId(STARFACE_USER);
        SB.setPageSize(Integer.MAX_VALUE);
        SB.setSearchBase("users");


        log.debug("Executing Search: " + STARFACE_USER + "-");

        SearchResultWithEstimate SR = ABI.search(SB, "", true);

        // With no contacts, execute returns before any file is created, and Success stays false.
        if (SR.getContacts().size() == 0) {
            log.debug("Search returned 0 Contacts.");
            return;
        } else {
            log.debug("Found: " + SR.getContacts().size() + " Contacts");
        }

        log.debug("Writing Contacts");
        // Any existing file at ExportPath is overwritten; fields are separated by ';' and use
        // opencsv's default quoting and escaping.
        FileWriter FW = new FileWriter(new File(ExportPath));
        CSVWriter CSVW = new CSVWriter(FW, ';', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, CSVWriter.DEFAULT_LINE_END);


        String Line[] = null;
        Map<String, DataEntry> Prop = null;
        Map<String, DataEntry> PropAdd = null;

        // Only columns named in the template get a "[export:<field>]" placeholder; gaps between
        // indices stay null.
        Line = new String[Size];
        for (Map.Entry<EnumHelper.EPerson, Integer> Entry : Template.entrySet()) {
            if (Entry.getValue() != null) {
                Line[Entry.getValue()] = "[export:" + Entry.getKey().toString() + "]";
            }
        }
        CSVW.writeNext(Line);


        boolean Found = false;


        log.debug("Exporting: " + PAH.getUserList().size() + " Users");
        // Every user is compared with every contact, so the work grows as users times contacts. A
        // user matching several contacts gets one row for each of them.
        for (ExtendedUserData EUD : PAH.getUserList()) {

            log.debug(EUD.getUuid() + " " + EUD.getFirstName() + " " + EUD.getFamilyName());

            for (AddressbookContact AC : SR.getContacts()) {

                // Reset for each contact. A contact with no "internalPhone" property leaves Found
                // false and is skipped below.
                Found = false;
                DataEntry DE = AC.getContactProperties().get("internalPhone");

                if (DE != null) {
                    // A contact or user without an internal number matches nothing.
                    if (DE.getValue() == null || EUD.getIntPhoneNumber() == null
                            || !DE.getValue().equals(EUD.getIntPhoneNumber().getPhoneNumber())) {
                        continue;
                    }
                    log.debug("Associated ABEntry: " + AC.getId());
                    Found = true;
                }


                if (!Found) {
                    log.debug("No AdressbookEntry found!");
                    continue;
                }


                // Both maps come from the matched contact, while the name, e-mail and comment
                // columns come from the user record.
                Prop = AC.getContactProperties();
                PropAdd = AC.getPropertyAddons();

                // A fresh array for each row keeps values from the previous row out of columns
                // this row leaves unset.
                Line = new String[Size];


                for (Map.Entry<EnumHelper.EPerson, Integer> Entry : Template.entrySet()) {

                    if (Entry.getValue() == null) {
                        continue;
                    }

                    switch (Entry.getKey()) {
                        // The match check above guarantees that getIntPhoneNumber is non-null
                        // here.
                        case comment:
                            // comment holds the internal phone number
                            Line[Entry.getValue()] = EUD.getIntPhoneNumber().getPhoneNumber();
                            break;
                        case firstname:
                            // firstname
                            Line[Entry.getValue()] = EUD.getFirstName();
                            break;
                        case familyname:
                            // familyname
                            Line[Entry.getValue()] = EUD.getFamilyName();
                            break;
                        // Only the first e-mail comes from the user record; email2 falls to the
                        // default case and is read from the contact's "e-mail2" property.
                        case email:
                            Line[Entry.getValue()] = EUD.getEmail();
                            break;
                        // ShortDial
                        case phoneshort:
                        case phone2short:
                        case phone3short:
                        case phone4short:
                        case phone5short:
                        case phone6short:
                        case phone7short:
                        case mobileshort:
                        case mobile2short:
                        case mobile3short:
                        case homephoneshort:
                        case faxshort:
                        case fax2short:
                        case fax3short:
                            // Short-dial values are located by their addon grouping number, not by
                            // property name.
                            Line[Entry.getValue()] = GetPropAdd(PropAdd, Entry.getKey());
                            break;

                        default:
                            // Other fields are read by the name GetEntryName gives, for example
                            // pobox2 becomes "po-box2", and any unlisted key uses its own enum
                            // name.
                            Line[Entry.getValue()] = GetProp(Prop, GetEntryName(Entry.getKey()));
                            break;
                    }
                }
                CSVW.writeNext(Line);
            }

        }

        // The file is flushed and closed before Success is set, so a true Success means the whole
        // file was written.
        CSVW.flush();
        CSVW.close();
        FW.close();
        Success = true;
        log.debug("Writing Done.");

        log.debug("File Available at: " + ExportPath);
    }

    /**
     * A missing key and a null value both give "". HTML entities are unescaped, so "&amp;" becomes
     * "&".
     */
    public String GetProp(Map<String, DataEntry> Prop, String S) {
        if (Prop.get(S) == null) {
            return "";
        } else if (Prop.get(S).getValue() == null) {
            return "";
        } else {
            return StringEscapeUtils.unescapeHtml4(Prop.get(S).getValue());
        }
    }

    /**
     * Returns the first addon whose grouping matches the number for this key. If several addons
     * share that grouping, the map's iteration order decides which one is returned.
     */
    public String GetPropAdd(Map<String, DataEntry> Prop, EnumHelper.EPerson Key) {
        // Keys outside the short-dial set keep -1 and are searched for as the grouping "-1".
        Integer Grouping = -1;
        switch (Key) {
            case faxshort:
                Grouping = 12;
                break;
            case fax2short:
                Grouping = 13;
                break;
            case fax3short:
                Grouping = 14;
                break;
            case homephoneshort:
                Grouping = 2;
                break;
            case mobileshort:
                Grouping = 9;
                break;
            case mobile2short:
                Grouping = 10;
                break;
            case mobile3short:
                Grouping = 11;
                break;
            case phoneshort:
                Grouping = 1;
                break;
            case phone2short:
                Grouping = 3;
                break;
            case phone3short:
                Grouping = 4;
                break;
            case phone4short:
                Grouping = 5;
                break;
            case phone5short:
                Grouping = 6;
                break;
            case phone6short:
                Grouping = 7;
                break;
            case phone7short:
                Grouping = 8;
                break;
            default:
                break;
        }

        // Groupings are compared as strings; mobile2short gives 10, which is searched for as "10".
        // A matching addon with a null value gives "", and having no matching addon also gives "".
        String SGrouping = String.valueOf(Grouping);
        for (Map.Entry<String, DataEntry> Entry : Prop.entrySet()) {
            if (Entry.getValue().getGrouping().equals(SGrouping)) {
                if (Entry.getValue().getValue() == null) {
                    return "";
                } else {
                    return StringEscapeUtils.unescapeHtml4(Entry.getValue().getValue());
                }
            }
        }

        return "";
    }


    /**
     * Maps a template field to the contact-property key that GetProp looks up. For short-dial keys
     * it removes "short" and wraps the rest, so phone2short gives "short dial(phone2)" and
     * faxshort gives "short dial(fax)".
     */
    private String GetEntryName(EnumHelper.EPerson Key) {


        switch (Key) {
            case email:
                return "e-mail";
            case email2:
                return "e-mail2";
            case faxshort:
            case fax2short:
            case fax3short:
            case homephoneshort:
            case mobileshort:
            case mobile2short:
            case mobile3short:
            case phoneshort:
            case phone2short:
            case phone3short:
            case phone4short:
            case phone5short:
            case phone6short:
            case phone7short:
                return "short dial(" + Key.toString().replace("short", "") + ")";
            case pobox2:
                return "po-box2";
            case pobox3:
                return "po-box3";
            default:
                return Key.toString();
        }
    }


}
