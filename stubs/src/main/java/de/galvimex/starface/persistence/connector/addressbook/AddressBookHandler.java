// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.connector.addressbook;

import java.io.IOException;

/** Host component that gives access to the address book. */
public class AddressBookHandler {
    private final AddressBookInterface addressBook;

    public AddressBookHandler() throws IOException {
        addressBook = new AddressBookInterface();
    }

    public AddressBookInterface getAddressBookInterface() {
        return addressBook;
    }
}
