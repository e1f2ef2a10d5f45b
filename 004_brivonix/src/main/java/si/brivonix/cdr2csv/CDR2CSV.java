/*
 * Exports call records from the cdrsummary table to a semicolon-separated CSV file under /tmp for
 * a module runtime. execute first runs FetchLastPkey, which fixes LAST_PKEY as the highest id
 * above PKEY_MIN. It then runs FetchCDR, which reads rows with ids in (PKEY_MIN, LAST_PKEY] and
 * starttime above Timestamp and hands them to WriteCSVToFile. The annotated input and output
 * fields are the state these steps share. Any failure sets Errormessage and stops the chain, and
 * the connection is closed when execute ends.
 */
package si.brivonix.cdr2csv;

import au.com.bytecode.opencsv.CSVWriter;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.logging.Log;

@Function(rookieFunction = false, visibility = Visibility.Private, description = "")
public class CDR2CSV implements IBaseExecutable {

    @InputVar(label = "DB_CONNECTION", description = "", type = VariableType.DB_CONNECTION)
    public Connection DB_CONNECTION = null;

    @InputVar(label = "PKEY_MIN", description = "", type = VariableType.NUMBER)
    public Long PKEY_MIN = 0L;

    @InputVar(label = "Timestamp", description = "", type = VariableType.NUMBER)
    public Long Timestamp = 0L;

    @OutputVar(label = "LAST_PKEY", description = "", type = VariableType.NUMBER)
    public Long LAST_PKEY = 0L;

    @OutputVar(label = "Success", description = "", type = VariableType.BOOLEAN)
    public boolean Success = false;

    @OutputVar(label = "Errormessage", description = "", type = VariableType.STRING)
    public String Errormessage = "";

    @OutputVar(label = "CSV-File", description = "", type = VariableType.STRING)
    public String CSVFile = "";

    StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();


    /**
     * Success becomes true only when both steps return true, and FetchCDR runs only after
     * FetchLastPkey succeeded. An exception thrown out of either step is logged and not rethrown,
     * and Success is then left as it was. DB_CONNECTION is closed on every path, so each run needs
     * a fresh connection.
     */
    @Override
    public void execute(IRuntimeEnvironment runtimeEnvironment) throws Exception {

        final Log log = runtimeEnvironment.getLog();

        try {
          if (FetchLastPkey(log))
            if (FetchCDR(log))
              Success = true;
            else
              Success = false;
          else
              Success = false;
        } catch (Exception ex){
          LogHelper.EtoStringLog(log, ex);
        }
        //----------------------
        //Do not leave anything open at any time
        //----------------------
        CloseConnection();
    }

    /**
     * Fixes the upper bound of this export before any data is read. Example: PKEY_MIN 100 with ids
     * up to 150 in the table gives LAST_PKEY 150. With no id above 100, LAST_PKEY becomes 100 and
     * FetchCDR finds no rows. Returns false after setting Errormessage when preparing or running
     * the query fails.
     */
    private boolean FetchLastPkey(Log log){
      //--Fetch last PKEY--
      String Query = "SELECT max(cdrsummary.id) FROM cdrsummary LEFT JOIN (select login, id from account) AS account ON account.id=cdrsummary.cdraccountid WHERE cdrsummary.id > ?";

      log.debug(Query);

      PreparedStatement PS = null;
      try {
        PS = DB_CONNECTION.prepareStatement(Query); //Preparing SQL-query
        PS.setLong(1, PKEY_MIN);                    //'PKEY_MIN' are inserted on 'id 1' of the query through the placeholder (?)
      } catch (SQLException ex) {
        LogHelper.EtoStringLog(log, ex);
        Errormessage = "Error while preparing SQL-Statement: " + ex.getMessage();
        CloseConnection();
        return false;
      }


      try {
        log.debug("Fetching Result...");
        ResultSet RS = PS.executeQuery();     //Executing the SQL-query

        // An aggregate without GROUP BY always returns exactly one row. With no rows above
        // PKEY_MIN, max is null and LAST_PKEY stays at PKEY_MIN.
        RS.next(); //Select first row

        // getLong returns 0 for SQL NULL, so only wasNull tells an empty range apart from a real
        // maximum.
        LAST_PKEY = RS.getLong(1); //First col of row
        if (RS.wasNull())
          LAST_PKEY = PKEY_MIN;

        log.debug("LAST_PKEY:" + LAST_PKEY);
      } catch (SQLException ex) {
        LogHelper.EtoStringLog(log, ex);
        Errormessage = "Error while preparing executing SQL-Statement: " + ex.getMessage();
        CloseConnection();
        return false;
      }
      return true;
    }


    /**
     * The header is built from the result metadata minus prim_id, and each data row reads columns
     * 2 to Col. Both rely on prim_id being the first selected column, so the header and values
     * stay aligned.
     */
    private boolean FetchCDR(Log log){

      //--:Fetching CDR's:--

      String CDRQuery = "SELECT cdrsummary.id as prim_id, cdrsummary.id, callid, 0 AS callstepid, callleguuid, cdraccountid, calleraccountid, callercallerid, calledaccountid, calledcallerid, serviceid, " +
          "starttime, ringingtime, linktime, callresulttime, callresult, callresultcausedby, lineid, linename, callbacknumber, answeredelsewhere, incoming, answered, hasvoicemail, hasmonitor, hasfax, " +
          "deleted, privatecall, callbacknumberextern, " +
          "true AS summarystep, duration, account.login FROM cdrsummary LEFT JOIN (select login, id from account) AS account ON account.id=cdrsummary.cdraccountid " +
          "WHERE starttime > ? AND cdrsummary.id > ? AND cdrsummary.id <= ? ORDER BY cdrsummary.id ASC " ;

      log.debug(CDRQuery);

      PreparedStatement PS = null;
      try {
        PS = DB_CONNECTION.prepareStatement(CDRQuery); //Preparing SQL-query
        // The range is exclusive at PKEY_MIN and inclusive at LAST_PKEY. A later run started with
        // PKEY_MIN set to this LAST_PKEY therefore does not export any id twice.
        PS.setLong(1, Timestamp);          //'Timestamp' are inserted on 'id 1' of the query through the placeholder (?)
        PS.setLong(2, PKEY_MIN);            //'PKEY_MIN' are inserted on 'id 2' of the query through the placeholder (?)
        PS.setLong(3, LAST_PKEY);           //'LAST_PKEY' are inserted on 'id 3' of the query through the placeholder (?)
      } catch (SQLException ex) {
        LogHelper.EtoStringLog(log, ex);
        Errormessage = "Error while preparing SQL-Statement: " + ex.getMessage();
        CloseConnection();
        return false;
      }

      try {

        ResultSet RS = PS.executeQuery();     //Executing the SQL-query

        log.debug("Reading Data..");
        List<List<String>> CSVData = new ArrayList<List<String>>();

        //----------------------
        //Reading Header
        //----------------------

        ResultSetMetaData RSMD = RS.getMetaData();
        // With the 32 selected columns, Col is 32, which gives a 31-name header and 31 values per
        // row.
        int Col = RSMD.getColumnCount();
        List<String> Header = new ArrayList<String>();

        for (int i = 1; i <= Col; i++) {
          log.debug(RSMD.getColumnName(i));
          if (RSMD.getColumnName(i).equals("prim_id")) {
            log.debug("Skipping: prim_id");
          } else {
            Header.add(RSMD.getColumnName(i));
          }
        }

        CSVData.add(Header);

        //----------------------
        //Reading Data
        //----------------------

        while (RS.next()) {           //Switching to the next row (Iteration)

          List<String> Line = new ArrayList<String>();

          for (int i = 2; i <= Col; i++) { //i=2 to avoid writing the prim_id column
            // Indices 12 to 15 are starttime, ringingtime, linktime and callresulttime in the
            // select list. Adding or moving a column before them shifts which values get date
            // formatting.
            if (i == 12 || i == 13 || i == 14 || i == 15)
              Line.add(RS_toFormattedDateTime(RS.getObject(i)));
            else
              Line.add(RS_toString(RS.getObject(i)));
          }

          CSVData.add(Line);
        }

        // The count includes the header row, so an empty range logs 1.
        log.debug("Fetched Total of: " + CSVData.size() + " rows");
        // An empty result still produces a file that holds only the header.
        return WriteCSVToFile(CSVData, log);

      } catch (SQLException ex) {
        LogHelper.EtoStringLog(log, ex);
        Errormessage = "Error while preparing executing SQL-Statement: " + ex.getMessage();
        CloseConnection();
        return false;
      } catch (IOException ex) {
        LogHelper.EtoStringLog(log, ex);
        Errormessage = "Error while preparing CSV File " + ex.getMessage();
        CloseConnection();
        return false;
      }
    }


    /**
     * Writes every row, with ';' as separator, to a new file under /tmp named by a random UUID.
     * CSVFile is set only after close returns. An IOException from creating, writing or closing
     * propagates to FetchCDR, which reports it.
     */
    private boolean WriteCSVToFile(List<List<String>> CSVData, Log log) throws IOException {

      File F = new File("/tmp/" + UUID.randomUUID().toString() + ".csv");

      log.debug("Writing to: " + F.getAbsolutePath());

      FileWriter FW = new FileWriter(F);
      CSVWriter CSVW = new CSVWriter(FW, ';');

      for (List<String> Line : CSVData) {
        CSVW.writeNext(Line.toArray(new String[Line.size()]));
      }

      CSVW.close();
      log.debug("CSV File is written!");

      CSVFile = F.getAbsolutePath();

      return true;

    }


    //----------------------
    // Parsing Objects to String
    //----------------------

    SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * A Long is treated as epoch milliseconds and formatted with SDF as day.month.year hour:minute
     * in the JVM default time zone. For example, 0L gives 01.01.1970 00:00 under UTC. Null becomes
     * an empty cell, and any other type, such as a java.sql.Timestamp, becomes INVALID_TIMESTAMP.
     */
    private String RS_toFormattedDateTime(Object O){
      try {
        if (O instanceof Long) {
          return SDF.format(new Date((Long) O));
        } else if (O != null) {
          return "INVALID_TIMESTAMP";
        } else {
          return "";
        }
      } catch (Exception ex) {
        LogHelper.EtoStringLog(null, ex);
        return "INVALID_TIMESTAMP";
      }
    }

    /**
     * Long, Integer and Boolean become their toString text, and a String passes through unchanged.
     * Null becomes an empty cell, and any other type, such as Short, Double or Timestamp, becomes
     * PARSING ERROR.
     */
    private String RS_toString(Object O) {
      try {
        if (O instanceof Long) {
          return O.toString();
        } else if (O instanceof Integer) {
          return O.toString();
        } else if (O instanceof Boolean) {
          return O.toString();
        } else if (O instanceof String) {
          return (String) O;
        } else if (O != null) {
          return "PARSING ERROR";
        } else {
          return "";
        }
      } catch (Exception ex) {
        LogHelper.EtoStringLog(null, ex);
        return "PARSING ERROR";
      }
    }

    /**
     * Any exception here is logged and not rethrown, including one from a null DB_CONNECTION, so
     * it can be called from every exit path.
     */
    private void CloseConnection(){
        // ALWAYS CLEAN UP LEFT OVERS.   NEVER LEAVE THEM BEHIND

        try {
            DB_CONNECTION.close();
        }catch(Exception ex)
        {
            LogHelper.EtoStringLog(null, ex);
        }
    }


}
