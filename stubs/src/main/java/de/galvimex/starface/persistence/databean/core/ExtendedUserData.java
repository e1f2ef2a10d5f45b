// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.databean.core;

/** A STARFACE user. */
public class ExtendedUserData {
    private final String uuid;
    private final String firstName;
    private final String familyName;
    private final String email;
    private final PhoneNumber intPhoneNumber;

    public ExtendedUserData(String uuid, String firstName, String familyName, String email, String internalNumber) {
        this.uuid = uuid;
        this.firstName = firstName;
        this.familyName = familyName;
        this.email = email;
        this.intPhoneNumber = new PhoneNumber(internalNumber);
    }

    public String getUuid() {
        return uuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getEmail() {
        return email;
    }

    public PhoneNumber getIntPhoneNumber() {
        return intPhoneNumber;
    }
}
