// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.persistence.connector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import de.galvimex.starface.persistence.databean.core.ExtendedUserData;

/**
 * Host component that knows the STARFACE users. It reads them from the file that the system
 * property starface.users names, if set, and the list is filled in code by tests.
 */
public class PersonAndAccountHandler {
    private final List<ExtendedUserData> users = new ArrayList<>();

    /**
     * One line a user, "uuid;first name;family name;e-mail;internal number". Blank lines and lines
     * starting with '#' are passed over.
     */
    public PersonAndAccountHandler() throws IOException {
        String file = System.getProperty("starface.users");
        if (file == null) {
            return;
        }
        for (String line : Files.readAllLines(Path.of(file))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] field = line.split(";", 5);
            users.add(new ExtendedUserData(field[0], field[1], field[2], field[3], field[4]));
        }
    }

    public List<ExtendedUserData> getUserList() {
        return users;
    }

    public Integer getAccountCountWithoutRoot() {
        return users.size();
    }
}
