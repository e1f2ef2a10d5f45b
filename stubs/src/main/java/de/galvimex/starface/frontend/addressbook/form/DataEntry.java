// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.frontend.addressbook.form;

/** A contact's value, with the grouping number it belongs to. */
public class DataEntry {
    private final String value;
    private final String grouping;

    public DataEntry(String value, String grouping) {
        this.value = value;
        this.grouping = grouping;
    }

    public String getValue() {
        return value;
    }

    public String getGrouping() {
        return grouping;
    }
}
