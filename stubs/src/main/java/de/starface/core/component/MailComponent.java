// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.starface.core.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.galvimex.starface.module.core.runtime.ModuleLog;

/** The STARFACE's mail sending to its administrator: the stand-in writes each mail to the log and keeps it. */
public class MailComponent {
    public record Mail(String subject, String text) {
    }

    private final ModuleLog log = new ModuleLog("MailComponent");
    private final List<Mail> sentMails = new CopyOnWriteArrayList<>();

    public void sendMail(String subject, String text) {
        sentMails.add(new Mail(subject, text));
        log.info("Mail sent: " + subject + System.lineSeparator() + text);
    }

    public List<Mail> getSentMails() {
        return sentMails;
    }
}
