// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.connector.addressbook;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.galvimex.starface.frontend.addressbook.form.AddressbookContact;
import de.galvimex.starface.frontend.addressbook.form.SearchResultWithEstimate;
import de.galvimex.starface.manager.beans.SearchBean;

/** An in-memory address book of contacts in named folders, filled in code by tests and runs. */
public class AddressBookInterface {
    private final Map<String, List<AddressbookContact>> folders = new LinkedHashMap<>();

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
