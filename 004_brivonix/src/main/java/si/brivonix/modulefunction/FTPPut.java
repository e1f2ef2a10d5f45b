/*
 * Uploads one local file to an FTP server with Apache Commons Net. It connects, checks the
 * greeting reply, logs in, changes to Workdir, stores the file in passive mode and judges success
 * by the final reply code. Successful is the only result, and every failure path sets it to false
 * and logs at debug level. The finally block disconnects whenever a connection is open.
 */
package si.brivonix.modulefunction;

import de.starface.core.component.StarfaceComponentProvider;
import de.galvimex.starface.module.core.model.VariableType;
import de.galvimex.starface.module.core.model.Visibility;
import de.galvimex.starface.module.core.runtime.IBaseExecutable;
import de.galvimex.starface.module.core.runtime.IRuntimeEnvironment;
import de.galvimex.starface.module.core.runtime.annotations.Function;
import de.galvimex.starface.module.core.runtime.annotations.InputVar;
import de.galvimex.starface.module.core.runtime.annotations.OutputVar;

import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

@Function(rookieFunction = false, visibility = Visibility.Private, description = "")
public class FTPPut implements IBaseExecutable {

    @InputVar(label = "FTP-IP", description = "FTP-IP", type = VariableType.STRING)
    public String IP = "";
    @InputVar(label = "FTP-Benutzername", description = "FTP-Benutzername", type = VariableType.STRING)
    public String Username = "";
    @InputVar(label = "FTP-Passwort", description = "FTP-Passwort", type = VariableType.STRING)
    public String Passwords = "";
    /**
     * Defaults to FTP.DEFAULT_PORT, the standard port 21.
     */
    @InputVar(label = "FTP-Port", description = "FTP-Port", type = VariableType.NUMBER)
    public Integer Port = FTP.DEFAULT_PORT;
    @InputVar(label = "Uploadatei", description = "Datei, welche auf den Server geladen werden soll", type = VariableType.STRING)
    public String File = "";
    @InputVar(label = "Name der Datei auf dem Server", description = "Wie die Datei auf dem Server heissen soll", type = VariableType.STRING)
    public String ServerFilename = "";
    @InputVar(label = "Workdir", description = "Arbeitsverzeichnis auf dem Server", type = VariableType.STRING)
    public String Workdir = "";
    @OutputVar(label = "Successful", description = "Gibt zurück ob die Verbindung Erfolgreich war", type = VariableType.BOOLEAN)
    public Boolean Successful = false;

    StarfaceComponentProvider componentProvider = StarfaceComponentProvider.getInstance();

    @Override
    public void execute(IRuntimeEnvironment runtimeEnvironment) throws Exception {
        final Log log = runtimeEnvironment.getLog();

        log.debug("FTP Client");

        FTPClient ftpClient = new FTPClient();
        try {
            log.debug("Trying to Connect to:" + IP + ":" + Port);
            ftpClient.connect(IP, Port);
            int replyCode = ftpClient.getReplyCode();
            // A connect that throws lands in the catch below, while one that returns with a
            // non-2xx greeting is rejected here.
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                log.debug("Connection failed. Errorcode:" + replyCode);
                Successful = false;
                return;
            }
            // The login result is stored but does not stop the flow; Successful is overwritten
            // later by the upload reply check or a failure path.
            Successful = ftpClient.login(Username, Passwords);
            // An empty Workdir keeps the login directory, whatever the server answers to it.
            if (!ftpClient.changeWorkingDirectory(Workdir) && !Workdir.isEmpty()) {
                log.debug("Changing to Workdir failed. Errorcode:" + ftpClient.getReplyCode());
                Successful = false;
                return;
            }
            // try-with-resources closes the local stream before the reply is read. A missing local
            // file throws into the catch below.
            try (FileInputStream UploadFile = new FileInputStream(File)) {
                // Set just before the transfer so that the client opens the data connection to the
                // server.
                ftpClient.enterLocalPassiveMode();
                ftpClient.storeFile(ServerFilename, UploadFile);
            }
            // The boolean returned by storeFile is not used; this reply code alone decides the
            // outcome, and a 2xx reply such as 226 counts as success.
            replyCode = ftpClient.getReplyCode();

            if (!FTPReply.isPositiveCompletion(replyCode)) {
                log.debug("Upload Failed! Errorcode:" + replyCode);
                Successful = false;
            } else {
                log.debug("Upload was successful!");
                Successful = true;
            }
        } catch (Exception Ex) {
            // The full stack trace is logged as a single debug message.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            Ex.printStackTrace(pw);
            log.debug(sw.toString());
            Successful = false;
        } finally {
            // Also on the early returns and after an exception, so no control connection stays open.
            if (ftpClient.isConnected()) {
                ftpClient.disconnect();
            }
        }

    }
}
