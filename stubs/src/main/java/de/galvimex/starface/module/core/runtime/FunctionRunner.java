// Stand-in for the STARFACE host, which cannot run here: the runner does the host's part from the command line.
package de.galvimex.starface.module.core.runtime;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.UUID;

import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;
import de.galvimex.starface.module.core.runtime.functions.callHandling.CallHandlingFunction;
import de.starface.ch.processing.bo.api.pojo.data.PojoCall;
import de.starface.ch.processing.bo.api.pojo.data.PojoCallLeg;

/**
 * Usage: FunctionRunner &lt;function class&gt; [name=value ...] [-- &lt;function class&gt; [name=value ...] ...].
 * Makes the function, sets each named input field, calls execute and prints every output field as
 * name=value. Functions separated by a lone "--" run one after another in this process, as the
 * functions of a flow, and share what they keep in memory. A call-handling function runs inside a
 * call whose caller leg gets a new id. An ExitException ends the flow normally: the functions after
 * it do not run.
 */
public class FunctionRunner {

    public static void main(String[] args) throws Exception {
        int start = 0;
        for (int i = 0; i <= args.length; i++) {
            if (i == args.length || args[i].equals("--")) {
                if (!run(Arrays.copyOfRange(args, start, i))) {
                    return;
                }
                start = i + 1;
            }
        }
    }

    /** Runs one function; false when an ExitException ended the flow. */
    static boolean run(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: FunctionRunner <function class> [name=value ...] [-- <function class> [name=value ...] ...]");
            System.exit(2);
        }
        Class<?> type = Class.forName(args[0]);
        IBaseExecutable function = (IBaseExecutable) type.getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("expected name=value, got: " + args[i]);
            }
            Field field = type.getField(args[i].substring(0, eq));
            if (!field.isAnnotationPresent(InputVar.class)) {
                throw new IllegalArgumentException(field.getName() + " is no input of " + type.getName());
            }
            field.set(function, convert(field.getType(), args[i].substring(eq + 1)));
        }
        RuntimeEnvironment context;
        if (function instanceof CallHandlingFunction) {
            UUID callerLegId = UUID.randomUUID();
            System.out.println("caller leg id: " + callerLegId);
            context = new AGIRuntimeEnvironment(type.getSimpleName(), new PojoCall(new PojoCallLeg(callerLegId)));
        } else {
            context = new RuntimeEnvironment(type.getSimpleName());
        }
        boolean goesOn = true;
        try {
            function.execute(context);
        } catch (ExitException e) {
            System.out.println("The flow ended (ExitException).");
            goesOn = false;
        }
        for (Field field : type.getFields()) {
            if (field.isAnnotationPresent(OutputVar.class)) {
                System.out.println(field.getName() + "=" + field.get(function));
            }
        }
        return goesOn;
    }

    /** A java.sql.Connection input takes a JDBC URL, which is opened here. */
    static Object convert(Class<?> type, String value) throws SQLException {
        if (type == String.class) {
            return value;
        } else if (type == Integer.class || type == int.class) {
            return Integer.valueOf(value);
        } else if (type == Long.class || type == long.class) {
            return Long.valueOf(value);
        } else if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value);
        } else if (type == Connection.class) {
            return DriverManager.getConnection(value);
        }
        throw new IllegalArgumentException("no conversion to " + type.getName());
    }
}
