package si.brivonix.contacts.exporter.utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.logging.log4j.Logger;

public class LogHelper {
	/**
	 * Writes the exception with its stack trace to the log.
	 */
	public static void EtoStringLog(Logger log, Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		log.error(sw.toString());
	}
}
