/*
 * Tests FTPPut against an embedded Apache FTP server on the loopback address, which is started
 * fresh before each test and stopped after it. The server root lives in the temporary directory
 * and holds an "upload" folder. The test user's home is that root. Setup points the function's
 * fields at the server, and each test then sets File, runs execute and checks Successful and the
 * server-side file.
 */
package si.brivonix.modulefunction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.galvimex.starface.module.core.runtime.RuntimeEnvironment;

class FTPPutTest {

    @TempDir
    Path dir;

    FtpServer server;
    Path serverRoot;
    FTPPut function = new FTPPut();

    @BeforeEach
    void startServer() throws Exception {
        // createDirectories returns dir/server/upload, so getParent makes serverRoot dir/server,
        // the user's home, with "upload" inside it for Workdir.
        serverRoot = Files.createDirectories(dir.resolve("server/upload")).getParent();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system pick a free port when the server starts.
        listener.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("tester");
        user.setPassword("secret");
        user.setHomeDirectory(serverRoot.toString());
        // Without write permission the server refuses the store, and the upload test would fail.
        user.setAuthorities(List.of(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();

        function.IP = "127.0.0.1";
        // The real port exists only after start() has bound the listener, so this read must follow
        // it.
        function.Port = ((DefaultFtpServer) server).getListener("default").getPort();
        function.Username = "tester";
        function.Passwords = "secret";
        function.Workdir = "upload";
        function.ServerFilename = "cdr.csv";
    }

    @AfterEach
    void stopServer() {
        server.stop();
    }

    @Test
    void uploadsTheFileIntoWorkdir() throws Exception {
        // The bytes are compared exactly at 74, so any line-ending change during transfer fails
        // the test.
        byte[] content = "\"id\";\"login\"\n\"1\";\"alice\"\n".getBytes();
        function.File = Files.write(dir.resolve("local.csv"), content).toString();

        function.execute(new RuntimeEnvironment("FTPPut"));

        assertTrue(function.Successful);
        assertArrayEquals(content, Files.readAllBytes(serverRoot.resolve("upload/cdr.csv")));
    }

    @Test
    void missingLocalFileIsNoSuccess() throws Exception {
        function.File = dir.resolve("missing.csv").toString();

        function.execute(new RuntimeEnvironment("FTPPut"));

        assertFalse(function.Successful);
    }

    @Test
    void missingWorkdirIsNoSuccess() throws Exception {
        function.File = Files.write(dir.resolve("local.csv"), "x".getBytes()).toString();
        function.Workdir = "missing";

        function.execute(new RuntimeEnvironment("FTPPut"));

        assertFalse(function.Successful);
        // Checks that the file did not land in the home directory instead of the missing workdir.
        assertFalse(Files.exists(serverRoot.resolve("cdr.csv")));
    }
}
