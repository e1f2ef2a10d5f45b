// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.frontend.addressbook.form;

import java.util.Map;

/** One address book contact: its properties and property addons (short dials), by name. */
public class AddressbookContact {
    private final String id;
    private final Map<String, DataEntry> contactProperties;
    private final Map<String, DataEntry> propertyAddons;

    public AddressbookContact(String id, Map<String, DataEntry> contactProperties, Map<String, DataEntry> propertyAddons) {
        this.id = id;
        this.contactProperties = contactProperties;
        this.propertyAddons = propertyAddons;
    }

    public String getId() {
        return id;
    }

    public Map<String, DataEntry> getContactProperties() {
        return contactProperties;
    }

    public Map<String, DataEntry> getPropertyAddons() {
        return propertyAddons;
    }
}
