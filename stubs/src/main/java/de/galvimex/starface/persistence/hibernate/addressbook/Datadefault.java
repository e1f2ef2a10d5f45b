// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.hibernate.addressbook;

/** A default address book data field. */
public class Datadefault {
    public Datadefault(int id, String name, int position, int grouping, int visible, String defaultValue, short phoneNumber) {
    }
}
