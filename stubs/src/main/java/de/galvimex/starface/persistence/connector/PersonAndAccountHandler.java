// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.connector;

import java.util.ArrayList;
import java.util.List;

import de.galvimex.starface.persistence.databean.core.ExtendedUserData;

/** Host component that knows the STARFACE users; the list is filled in code by tests and runs. */
public class PersonAndAccountHandler {
    private final List<ExtendedUserData> users = new ArrayList<>();

    public List<ExtendedUserData> getUserList() {
        return users;
    }

    public Integer getAccountCountWithoutRoot() {
        return users.size();
    }
}
