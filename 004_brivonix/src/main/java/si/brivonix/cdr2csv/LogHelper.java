package si.brivonix.cdr2csv;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;

public class LogHelper {
	/**
	 * Writes the exception with its stack trace to the log, or to standard error when there is no
	 * log.
	 */
	public static void EtoStringLog(Log log, Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		if (log == null) {
			System.err.println(sw);
		} else {
			log.error(sw.toString());
		}
	}
}
