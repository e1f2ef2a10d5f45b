// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.connector.addressbook;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.galvimex.starface.frontend.addressbook.form.AddressbookContact;
import de.galvimex.starface.frontend.addressbook.form.DataEntry;
import de.galvimex.starface.frontend.addressbook.form.SearchResultWithEstimate;
import de.galvimex.starface.manager.beans.SearchBean;

/**
 * An in-memory address book of contacts in named folders. It reads them from the file that the
 * system property starface.addressbook names, if set, and is filled in code by tests.
 */
public class AddressBookInterface {
    private final Map<String, List<AddressbookContact>> folders = new LinkedHashMap<>();

    /**
     * One line a value, "folder;contact id;property or addon;name;grouping;value"; the value comes
     * last and may hold ';'. Lines of the same folder and id make one contact. Blank lines and lines
     * starting with '#' are passed over.
     */
    public AddressBookInterface() throws IOException {
        String file = System.getProperty("starface.addressbook");
        if (file == null) {
            return;
        }
        Map<String, AddressbookContact> contacts = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(file))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(";", 6);
            AddressbookContact contact = contacts.computeIfAbsent(field[0] + ";" + field[1], key -> {
                AddressbookContact added = new AddressbookContact(field[1], new LinkedHashMap<>(), new LinkedHashMap<>());
                add(field[0], added);
                return added;
            });
            DataEntry entry = new DataEntry(field[5], field[4]);
            switch (field[2]) {
                case "property" -> contact.getContactProperties().put(field[3], entry);
                case "addon" -> contact.getPropertyAddons().put(field[3], entry);
                default -> throw new IllegalArgumentException("neither property nor addon: " + line);
            }
        }
    }

    public void add(String folder, AddressbookContact contact) {
        folders.computeIfAbsent(folder, name -> new ArrayList<>()).add(contact);
    }

    /** The contacts of the search base's folder; all contacts for an empty search base. */
    public SearchResultWithEstimate search(SearchBean searchBean, String searchText, boolean estimate) {
        List<AddressbookContact> found = new ArrayList<>();
        String base = searchBean.getSearchBase();
        for (Map.Entry<String, List<AddressbookContact>> folder : folders.entrySet()) {
            if (base == null || base.isEmpty() || base.equals(folder.getKey())) {
                found.addAll(folder.getValue());
            }
        }
        SearchResultWithEstimate result = new SearchResultWithEstimate();
        result.setContacts(found.subList(0, Math.min(found.size(), searchBean.getPageSize())));
        return result;
    }
}
