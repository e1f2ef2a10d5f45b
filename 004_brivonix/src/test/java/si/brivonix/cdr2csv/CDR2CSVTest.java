/*
 * Tests CDR2CSV, which exports cdrsummary rows to a semicolon-separated CSV, and the pair of
 * functions that store and load LAST_PKEY. Each test gives the function its own connection, and
 * cleanup removes the test rows in cdrsummary and account before and after every test.
 */
package si.brivonix.cdr2csv;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import au.com.bytecode.opencsv.CSVReader;
import de.galvimex.starface.module.core.runtime.RuntimeEnvironment;

/** Runs against the asterisk database that stubs/setup-db.sh sets up; its rows use ids above 900000. */
class CDR2CSVTest {

    static final String URL = "jdbc:postgresql://127.0.0.1:5432/asterisk";
    /**
     * Fixed base time in epoch milliseconds; the rows' times are offsets from it.
     */
    static final long T0 = 1_765_980_000_000L;

    static Connection connect() throws Exception {
        return DriverManager.getConnection(URL, "asterisk", "<db-password>");
    }

    static void sql(String... statements) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        // Runs before and after each test, so a failed test cannot leave rows for the next.
        sql("DELETE FROM cdrsummary WHERE id >= 900000", "DELETE FROM account WHERE id = 900001");
    }

    @Test
    void exportsRowsAfterPkeyMinAndTimestamp() throws Exception {
        // The four rows test both bounds: 900000 equals PKEY_MIN and 900003 starts exactly at
        // Timestamp, and both must be left out, as must 900001, which starts earlier; only 900002
        // is exported.
        sql("INSERT INTO account (id, login) VALUES (900001, 'tester')",
                "INSERT INTO cdrsummary (id, callid, cdraccountid, starttime, callresulttime, answered, duration) VALUES "
                        + "(900000, 'at PKEY_MIN', 900001, " + (T0 + 5000) + ", null, true, '1'), "
                        + "(900001, 'before Timestamp', 900001, " + (T0 - 1000) + ", null, true, '2'), "
                        + "(900002, 'exported', 900001, " + (T0 + 60000) + ", " + (T0 + 120000) + ", true, '60'), "
                        + "(900003, 'at Timestamp', 900001, " + T0 + ", null, false, '4')");
        CDR2CSV function = new CDR2CSV();
        function.DB_CONNECTION = connect();
        function.PKEY_MIN = 900000L;
        function.Timestamp = T0;

        function.execute(new RuntimeEnvironment("CDR2CSV"));

        assertTrue(function.Success);
        // LAST_PKEY is 900003, the highest id above PKEY_MIN, even though its start time kept it
        // out of the export.
        assertEquals(900003L, function.LAST_PKEY);
        // The function closes the connection it was given.
        assertTrue(function.DB_CONNECTION.isClosed());
        List<String[]> rows;
        // The older OpenCSV package, with ';' as the separator argument.
        try (CSVReader reader = new CSVReader(new FileReader(function.CSVFile), ';')) {
            rows = reader.readAll();
        }
        assertEquals(2, rows.size());
        String[] header = rows.get(0);
        assertEquals("id", header[0]);
        assertFalse(List.of(header).contains("prim_id"));
        String[] row = rows.get(1);
        assertEquals(header.length, row.length);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        assertArrayEquals(new String[] {"900002", "exported", "0"}, List.of(row).subList(0, 3).toArray());
        // Times are written as dd.MM.yyyy HH:mm; the expected value is formatted here in the JVM's
        // default time zone.
        assertEquals(format.format(new Date(T0 + 60000)), row[List.of(header).indexOf("starttime")]);
        assertEquals(format.format(new Date(T0 + 120000)), row[List.of(header).indexOf("callresulttime")]);
        // linktime, not set in the insert, must give an empty cell, and login comes from account
        // 900001.
        assertEquals("", row[List.of(header).indexOf("linktime")]);
        assertEquals("true", row[List.of(header).indexOf("answered")]);
        assertEquals("tester", row[List.of(header).indexOf("login")]);
    }

    @Test
    void noRowsAbovePkeyMinKeepsLastPkeyAtPkeyMin() throws Exception {
        CDR2CSV function = new CDR2CSV();
        function.DB_CONNECTION = connect();
        // No Timestamp is set and no test rows exist, so LAST_PKEY must stay equal to PKEY_MIN.
        function.PKEY_MIN = 900000L;

        function.execute(new RuntimeEnvironment("CDR2CSV"));

        assertTrue(function.Success);
        assertEquals(900000L, function.LAST_PKEY);
    }

    @Test
    void closedConnectionFailsWithMessage() throws Exception {
        CDR2CSV function = new CDR2CSV();
        function.DB_CONNECTION = connect();
        // Closed before execute, so the failure comes while preparing; CSVFile must then be an
        // empty string.
        function.DB_CONNECTION.close();

        function.execute(new RuntimeEnvironment("CDR2CSV"));

        assertFalse(function.Success);
        assertTrue(function.Errormessage.startsWith("Error while preparing"), function.Errormessage);
        assertEquals("", function.CSVFile);
    }

    @Test
    void lastPkeyFromStorageGivesBackTheSavedValue() throws Exception {
        LastPKEYtoStorage save = new LastPKEYtoStorage();
        save.LAST_PKEY = 4711L;
        save.execute(new RuntimeEnvironment("LastPKEYtoStorage"));

        // A separate function with a new runtime environment must read back the value stored by
        // the first.
        LastPKEYfromStorage load = new LastPKEYfromStorage();
        load.execute(new RuntimeEnvironment("LastPKEYfromStorage"));

        assertEquals(4711L, load.LAST_PKEY);
    }
}
