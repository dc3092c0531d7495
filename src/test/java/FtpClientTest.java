/*
 * Exercises FtpClient against a real FTP server that TestSupport starts over a fresh temporary
 * folder for each test, checking results both through the client and directly on the folder's
 * files. Every transfer follows one order: open a stream, read or write it to the end, close it,
 * then call the matching finishStore, finishRetrieve or finishList before the next command. The
 * @After step disconnects the client and stops the server, so each test begins with its own
 * server. The last test shows that a connect which fails leaves the same client able to connect
 * and log in again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FtpServer server;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own client.
     */
    private FtpClient client = new FtpClient();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startFtpServer(folder.getRoot());
    }

    @After
    public void stopServer() throws Exception {
        // Runs after every test, including those that never connected or whose connect failed.
        client.disconnect();
        server.stop();
    }

    private void login() throws Exception {
        client.connect("127.0.0.1");
        client.login("alice", "secret");
        // Binary mode lets stored and retrieved bytes be compared exactly with assertArrayEquals.
        client.setBinaryMode();
    }

    /**
     * The stream is closed before finishStore is called, the same close-then-finish order every
     * transfer here keeps.
     */
    private void store(OutputStream out, String text) throws Exception {
        out.write(text.getBytes("US-ASCII"));
        out.close();
        client.finishStore();
    }

    private String read(String name) throws Exception {
        // Reads the file straight from the server's root folder, so the check does not depend on
        // the client's own retrieval.
        return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), "US-ASCII");
    }

    private String readList(InputStream in) throws Exception {
        // readAllBytes reads until the data stream ends; only then are the stream closed and the
        // listing finished.
        String s = new String(in.readAllBytes(), "US-ASCII");
        in.close();
        client.finishList();
        return s;
    }

    @Test
    public void connectsAndLogsIn() throws Exception {
        client.connect("127.0.0.1");
        client.login("alice", "secret");
        assertEquals("/", client.printWorkingDirectory());
    }

    @Test
    public void storesThenRetrieves() throws Exception {
        login();
        store(client.openStoreStream("page.html"), "<HTML>stored</HTML>");
        assertEquals("<HTML>stored</HTML>", read("page.html"));

        InputStream in = client.retrieveFile("page.html");
        byte[] got = in.readAllBytes();
        in.close();
        client.finishRetrieve();
        assertArrayEquals("<HTML>stored</HTML>".getBytes("US-ASCII"), got);
    }

    @Test
    public void appends() throws Exception {
        login();
        store(client.openStoreStream("log.txt"), "one");
        // Passing true opens the stream in append mode, so "one" followed by "two" gives "onetwo".
        store(client.openOutputStream("log.txt", true), "two");
        assertEquals("onetwo", read("log.txt"));
    }

    @Test
    public void storesUnderUniqueName() throws Exception {
        login();
        store(client.openUniqueStoreStream(), "unique");
        // The folder is new for this test, so its single entry must be the file stored under the
        // server-chosen name.
        String[] names = folder.getRoot().list();
        assertEquals(1, names.length);
        assertEquals("unique", read(names[0]));
    }

    @Test
    public void lists() throws Exception {
        new File(folder.getRoot(), "a.txt").createNewFile();
        new File(folder.getRoot(), "b.txt").createNewFile();
        login();

        String all = readList(client.openList());
        // The long listing's layout is not pinned down, so only the presence of each name is
        // checked.
        assertTrue(all.contains("a.txt") && all.contains("b.txt"));

        String one = readList(client.openListOf("a.txt"));
        assertTrue(one.contains("a.txt") && !one.contains("b.txt"));

        // The name list holds one name per CRLF-ended line; sorting removes any dependence on the
        // server's order.
        String[] names = readList(client.openNameList(true)).split("\r\n");
        Arrays.sort(names);
        assertArrayEquals(new String[] { "a.txt", "b.txt" }, names);
    }

    @Test
    public void worksWithDirectories() throws Exception {
        login();
        // Only the ending is checked, since the exact form of the returned path is left open.
        assertTrue(client.makeDirectory("docs").endsWith("docs"));
        assertTrue(new File(folder.getRoot(), "docs").isDirectory());

        client.changeWorkingDirectory("docs");
        // Paths are relative to the user's home directory, which is the temporary folder, so it
        // shows as "/".
        assertEquals("/docs", client.printWorkingDirectory());
        client.changeToParentDirectory();
        assertEquals("/", client.printWorkingDirectory());

        client.removeDirectory("docs");
        assertFalse(new File(folder.getRoot(), "docs").exists());
    }

    @Test
    public void renamesAndDeletes() throws Exception {
        Files.write(new File(folder.getRoot(), "old.html").toPath(), "page".getBytes("US-ASCII"));
        login();

        client.rename("old.html", "new.html");
        assertFalse(new File(folder.getRoot(), "old.html").exists());
        assertEquals("page", read("new.html"));

        client.deleteFile("new.html");
        assertFalse(new File(folder.getRoot(), "new.html").exists());
    }

    @Test(expected = FtpLoginException.class)
    public void wrongPasswordFailsLogin() throws Exception {
        client.connect("127.0.0.1");
        client.login("alice", "wrong");
    }

    @Test(expected = FtpException.class)
    public void callBeforeConnectFails() throws Exception {
        // No connect has been made, so the call must fail with FtpException.
        client.retrieveFile("page.html");
    }

    @Test(expected = FtpException.class)
    public void retrievingMissingFileFails() throws Exception {
        login();
        // The file does not exist, so the server refuses and the client must report it as
        // FtpException.
        client.retrieveFile("missing.html");
    }

    @Test
    public void closedControlConnectionFailsAndClientReconnects() throws Exception {
        // Stopping the server frees port 21 for a plain socket that accepts a connection and hangs
        // up without a greeting.
        server.stop();
        ServerSocket[] bound = new ServerSocket[1];
        TestSupport.waitFor(() -> {
            try {
                // Binds only on the loopback address with a backlog of one; waitFor retries until
                // the bind succeeds or ten seconds pass.
                bound[0] = new ServerSocket(21, 1, InetAddress.getByName("127.0.0.1"));
                return true;
            } catch (IOException e) {
                return false; // the stopped server may hold the port a moment longer
            }
        });
        // try-with-resources closes the socket afterwards, so port 21 is free again for the
        // restarted server.
        try (ServerSocket closer = bound[0]) {
            new Thread(() -> {
                try {
                    // Accepts a single connection and closes it at once; the thread ignores an
                    // IOException, such as the one raised when the socket closes first.
                    closer.accept().close();
                } catch (IOException e) {
                }
            }).start();
            try {
                // With the connection closed before any reply, connect must throw IOException.
                client.connect("127.0.0.1");
                fail("connected to a server that hung up");
            } catch (IOException expected) {
            }
        }

        // Reassigning the field makes @After stop the new server.
        server = TestSupport.startFtpServer(folder.getRoot());
        login();
    }
}
