/*
 * Tests ExportContacts and ExportUsers against the shared STARFACE component provider. Contacts
 * are added to address book folders, the function is run and the CSV at ExportPath is read back
 * and checked cell by cell. Header cells are export placeholders; each further row is one contact
 * or user. personacl rows written by the tests are removed once before and once after all tests.
 */
package si.brivonix.contacts.exporter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import de.galvimex.starface.frontend.addressbook.form.AddressbookContact;
import de.galvimex.starface.frontend.addressbook.form.DataEntry;
import de.galvimex.starface.module.core.runtime.RuntimeEnvironment;
import de.galvimex.starface.persistence.connector.PersonAndAccountHandler;
import de.galvimex.starface.persistence.connector.addressbook.AddressBookHandler;
import de.galvimex.starface.persistence.databean.core.ExtendedUserData;
import de.starface.core.component.StarfaceComponentProvider;

/** The private export reads personacl from the asterisk database that stubs/setup-db.sh sets up. */
class ExportTest {

    static final StarfaceComponentProvider HOST = StarfaceComponentProvider.getInstance();

    /**
     * properties alternate key and value, so "firstname", "Anna" becomes the entry firstname with
     * value Anna; an odd count throws ArrayIndexOutOfBoundsException. Each entry gets "0" as its
     * second DataEntry argument, and the contact is added to the folder in the provider's address
     * book.
     */
    static AddressbookContact contact(String folder, String id, Map<String, DataEntry> addons, String... properties) {
        Map<String, DataEntry> map = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put(properties[i], new DataEntry(properties[i + 1], "0"));
        }
        AddressbookContact contact = new AddressbookContact(id, map, addons);
        HOST.fetch(AddressBookHandler.class).getAddressBookInterface().add(folder, contact);
        return contact;
    }

    static List<String[]> read(String path) throws Exception {
        // OpenCSV with ';' as separator; readAll returns every row, the header included.
        try (CSVReader reader = new CSVReaderBuilder(new FileReader(path))
                .withCSVParser(new CSVParserBuilder().withSeparator(';').build()).build()) {
            return reader.readAll();
        }
    }

    static Connection connect() throws Exception {
        // Local asterisk database on the default PostgreSQL port.
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/asterisk", "asterisk", "<db-password>");
    }

    static void sql(String... statements) throws Exception {
        // All statements run in order on one connection, closed afterwards.
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /** Other open connections to the asterisk database. */
    static int connections() throws Exception {
        try (Connection c = connect(); ResultSet r = c.createStatement()
                .executeQuery("SELECT count(*) FROM pg_stat_activity WHERE datname = 'asterisk'")) {
            r.next();
            // count(*) includes the connection that runs this query, so one is taken off.
            return r.getInt(1) - 1;
        }
    }

    @BeforeAll
    @AfterAll
    static void clean() throws Exception {
        // 900100 and above are the account ids the private export test writes.
        sql("DELETE FROM personacl WHERE acaccountid >= 900100");
    }

    static ExportContacts exportContacts(String folder) throws Exception {
        ExportContacts function = new ExportContacts();
        function.STARFACE_USER = 1;
        function.Foldername = folder;
        return function;
    }

    @Test
    void defaultTemplateWritesOneRowPerContact() throws Exception {
        // sd "11" is expected in column 8 ([export:phoneshort]) and fsd "14" in column 14
        // ([export:faxshort]); the HTML entity in the family name must come out as "Müller".
        contact("customers", "1", Map.of("sd", new DataEntry("11", "1"), "fsd", new DataEntry("14", "12")),
                "firstname", "Anna", "familyname", "M&uuml;ller", "phone", "+49 30 1", "e-mail", "anna@example.com");
        contact("customers", "2", Map.of(), "firstname", "Bernd", "city", "Berlin");
        ExportContacts function = exportContacts("customers");

        function.execute(new RuntimeEnvironment("ExportContacts"));

        assertTrue(function.Success);
        List<String[]> rows = read(function.ExportPath);
        // One header row plus one row for each of the two contacts.
        assertEquals(3, rows.size());
        String[] header = rows.get(0);
        assertEquals(17, header.length);
        assertEquals("[export:firstname]", header[0]);
        assertEquals("[export:phoneshort]", header[8]);
        assertEquals("[export:faxshort]", header[14]);
        assertEquals("[export:email]", header[15]);
        assertEquals("[export:url]", header[16]);
        assertArrayEquals(new String[] {"Anna", "Müller", "", "", "", "", "", "+49 30 1", "11", "", "", "", "", "", "14",
                "anna@example.com", ""}, rows.get(1));
        assertEquals("Bernd", rows.get(2)[0]);
        // Unset fields still take their columns, so Bernd's city lands in column 5.
        assertEquals("Berlin", rows.get(2)[5]);
    }

    @Test
    void privateExportKeepsOnlyContactsWithAclOfTheAccount() throws Exception {
        contact("private", "900101", Map.of(), "firstname", "Mine");
        contact("private", "900102", Map.of(), "firstname", "Other");
        // Person 900101 gets an ACL entry for account 900100 and person 900102 for another
        // account, so only "Mine" may be exported.
        sql("INSERT INTO personacl (personid, acaccountid) VALUES (900101, 900100), (900102, 900199)");
        ExportContacts function = exportContacts("private");
        function.STARFACE_USER = 900100;
        function.isPrivate = true;
        // Counted before execute, so a connection the ACL query leaves open would show as a higher
        // count.
        int before = connections();

        function.execute(new RuntimeEnvironment("ExportContacts"));

        List<String[]> rows = read(function.ExportPath);
        assertEquals(2, rows.size());
        assertEquals("Mine", rows.get(1)[0]);
        // Waits at most ten times 20 ms for the count to drop back before the final comparison.
        for (int i = 0; i < 10 && connections() > before; i++) {
            Thread.sleep(20); // a closed connection's backend may take a moment to go; a leaked one stays longer
        }
        assertEquals(before, connections(), "the ACL query's connection is closed");
    }

    @Test
    void templateFileGivesTheColumnIndexes(@TempDir Path dir) throws Exception {
        contact("templated", "3", Map.of("fsd", new DataEntry("19", "12"), "f2sd", new DataEntry("20", "13"),
                "f3sd", new DataEntry("21", "14"), "m3sd", new DataEntry("22", "11")), "firstname", "Clara", "e-mail", "c@example.com");
        // The template yields one output column per ';'-separated entry, in its order.
        // "[contact:nothing]" matches no field and gives an empty header and an empty cell. f2sd
        // is left out because no entry names it.
        Path template = Files.writeString(dir.resolve("template.csv"), "Vorname [contact:firstname];Unbekannt [contact:nothing];"
                + "Fax [telephone:short dial(fax)];E-Mail [email:e-mail];Fax3 [telephone:short dial(fax3)];Mobil3 [telephone:short dial(mobile3)]\n");
        ExportContacts function = exportContacts("templated");
        function.hasTemplate = true;
        function.Templatelocation = template.toString();

        function.execute(new RuntimeEnvironment("ExportContacts"));

        List<String[]> rows = read(function.ExportPath);
        assertArrayEquals(new String[] {"[export:firstname]", "", "[export:faxshort]", "[export:email]",
                "[export:fax3short]", "[export:mobile3short]"}, rows.get(0));
        // fsd "19" lands under fax, f3sd "21" under fax3 and m3sd "22" under mobile3.
        assertArrayEquals(new String[] {"Clara", "", "19", "c@example.com", "21", "22"}, rows.get(1));
    }

    @Test
    void missingTemplateFileFailsTheExport(@TempDir Path dir) throws Exception {
        ExportContacts function = exportContacts("templated");
        function.hasTemplate = true;
        function.Templatelocation = dir.resolve("missing.csv").toString();

        // A template path that does not exist must throw IllegalArgumentException out of execute
        // and leave Success false.
        assertThrows(IllegalArgumentException.class, () -> function.execute(new RuntimeEnvironment("ExportContacts")));
        assertFalse(function.Success);
    }

    @Test
    void noAccountWritesNoFile() throws Exception {
        contact("unread", "4", Map.of(), "firstname", "Dora");
        ExportContacts function = exportContacts("unread");
        // With account -1 no export file may be written.
        function.STARFACE_USER = -1;

        function.execute(new RuntimeEnvironment("ExportContacts"));

        assertFalse(function.Success);
        assertFalse(new File(function.ExportPath).exists());
    }

    @Test
    void exportUsersWritesUsersWithMatchingContact() throws Exception {
        contact("users", "5", Map.of(), "internalPhone", "201", "firstname", "Contact", "phone", "+49 30 201");
        contact("users", "6", Map.of(), "firstname", "No internal phone");
        // A contact whose internalPhone is null, next to one without the key, checks that neither
        // is matched to a user.
        contact("users", "7", Map.of(), "internalPhone", null, "firstname", "Null internal phone");
        List<ExtendedUserData> users = HOST.fetch(PersonAndAccountHandler.class).getUserList();
        // Added to the provider's user list; only u1's internal number 201 has a contact, so u2
        // gets no row.
        users.add(new ExtendedUserData("u1", "Emil", "Meier", "emil@example.com", "201"));
        users.add(new ExtendedUserData("u2", "Frieda", "Lang", "frieda@example.com", "202"));
        ExportUsers function = new ExportUsers();
        function.STARFACE_USER = 1;

        function.execute(new RuntimeEnvironment("ExportUsers"));

        assertTrue(function.Success);
        List<String[]> rows = read(function.ExportPath);
        assertEquals(2, rows.size());
        assertEquals("[export:comment]", rows.get(0)[7]);
        String[] row = rows.get(1);
        // Column 7 carries the internal phone under [export:comment], column 8 the contact's phone
        // and column 16 the user's e-mail.
        assertEquals(List.of("Emil", "Meier", "201", "+49 30 201", "emil@example.com"),
                List.of(row[0], row[1], row[7], row[8], row[16]));
    }
}
