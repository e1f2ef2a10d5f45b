// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.frontend.addressbook.form;

import java.util.List;

/** The contacts an address book search found. */
public class SearchResultWithEstimate {
    private List<AddressbookContact> contacts;

    public List<AddressbookContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<AddressbookContact> contacts) {
        this.contacts = contacts;
    }
}
