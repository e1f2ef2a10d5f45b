// Stand-in for the STARFACE host, which cannot run here: only the members that the module functions use.
package de.galvimex.starface.module.core.runtime;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.message.ParameterizedMessageFactory;
import org.apache.logging.log4j.simple.SimpleLogger;
import org.apache.logging.log4j.util.PropertiesUtil;

/** The function's log: one object that is a log4j Logger and a commons-logging Log, printing to the console. */
public class ModuleLog extends SimpleLogger implements Log {
    public ModuleLog(String name) {
        super(name, Level.DEBUG, true, false, true, false, "HH:mm:ss.SSS",
                ParameterizedMessageFactory.INSTANCE, new PropertiesUtil(new Properties()), System.out);
    }
}
