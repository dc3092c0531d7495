/*
 * Drives JustEditFrame against a real FTP server whose folder holds index.html with a section
 * framed by start and end comment markers. Loading must show the page with that section cut out,
 * and a successful Save must upload the edit with a new section placed just before </BODY> and
 * then close the window. A failed Save must keep the window and the edit for another try, Cancel
 * must leave the server file untouched, and connect and login failures must each show their
 * message in a MessageDialog.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.TextArea;
import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the editor window against a real FTP server; needs a display (xvfb-run). */
public class JustEditFrameTest {
    /**
     * The marked section that the editor removes on load and replaces on Save.
     */
    private static final String SECTION =
        "<!-- com.example.justedit.start --><HR>old banner<!-- com.example.justedit.end -->";
    private static final String PAGE =
        "<HTML>\n<HEAD><TITLE>Home</TITLE></HEAD>\n<BODY>\n<P>Welcome</P>\n" + SECTION + "\n</BODY>\n</HTML>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FtpServer server;
    private File page;

    @Before
    public void startServer() throws Exception {
        page = new File(folder.getRoot(), "index.html");
        Files.write(page.toPath(), PAGE.getBytes("US-ASCII"));
        server = TestSupport.startFtpServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        // Windows are disposed first so no frame or dialog from this test is found by showing() in
        // the next one.
        TestSupport.disposeWindows();
        server.stop();
    }

    // Opens the editor as the applet does and waits for the download to end
    private JustEditFrame open() throws Exception {
        // The constructor starts the download itself; the Cancel button becoming enabled marks
        // that it has ended.
        JustEditFrame frame = new JustEditFrame("127.0.0.1", "alice", "secret", "index.html");
        Button cancel = TestSupport.button(frame, "Cancel");
        TestSupport.waitFor(cancel::isEnabled);
        return frame;
    }

    @Test
    public void showsPageWithoutMarkedSection() throws Exception {
        JustEditFrame frame = open();
        // Only the marked section is removed, so the newlines around it stay, leaving
        // "<P>Welcome</P>\n\n</BODY>".
        assertEquals(PAGE.replace(SECTION, ""), TestSupport.all(frame, TextArea.class).get(0).getText());
        assertTrue(TestSupport.button(frame, "Save").isEnabled());
    }

    @Test
    public void saveUploadsEditWithBannerBeforeBodyEnd() throws Exception {
        JustEditFrame frame = open();
        TextArea editor = TestSupport.all(frame, TextArea.class).get(0);
        editor.setText(editor.getText().replace("Welcome", "Welcome back"));
        TestSupport.press(frame, "Save");

        // Line ends are turned into "\n" so the checks hold whether the upload wrote LF or CRLF.
        String saved = new String(Files.readAllBytes(page.toPath()), "US-ASCII").replace("\r\n", "\n");
        // The blank line left where the old section stood is kept, then the new section begins
        // with a lower-case "<hr>"; the old banner text is gone and no backup file is left.
        assertTrue(saved.startsWith("<HTML>\n<HEAD><TITLE>Home</TITLE></HEAD>\n<BODY>\n<P>Welcome back</P>\n\n"
            + "<!-- com.example.justedit.start --><hr>"));
        assertTrue(saved.endsWith("<!-- com.example.justedit.end --></BODY>\n</HTML>\n"));
        assertFalse(saved.contains("old banner"));
        assertFalse(new File(folder.getRoot(), "index.html.bak").exists());
        assertFalse(frame.isDisplayable());
    }

    @Test
    public void failedSaveKeepsEditForRetry() throws Exception {
        JustEditFrame frame = open();
        TextArea editor = TestSupport.all(frame, TextArea.class).get(0);
        editor.setText("edited");
        // Stopping the server after the page has loaded makes Save's connection attempt fail.
        server.stop();
        // Save is pressed on its own thread so the test thread stays free to read and dismiss the
        // error dialog.
        new Thread(() -> TestSupport.press(frame, "Save")).start();
        assertEquals("Could not connect to the host.", TestSupport.dialogText());
        TestSupport.press(TestSupport.showing(MessageDialog.class), "OK");

        // Save becoming enabled again shows the failed attempt has ended.
        TestSupport.waitFor(TestSupport.button(frame, "Save")::isEnabled);
        assertTrue(frame.isDisplayable());
        assertEquals("edited", editor.getText());
    }

    @Test
    public void cancelClosesWithoutUpload() throws Exception {
        JustEditFrame frame = open();
        TestSupport.all(frame, TextArea.class).get(0).setText("changed");
        TestSupport.press(frame, "Cancel");

        assertFalse(frame.isDisplayable());
        // The folder must still hold only index.html, with its bytes unchanged, so nothing was
        // uploaded or created.
        assertArrayEquals(new String[] { "index.html" }, folder.getRoot().list());
        assertEquals(PAGE, new String(Files.readAllBytes(page.toPath()), "US-ASCII"));
    }

    @Test
    public void noServerShowsConnectError() throws Exception {
        server.stop();
        // Creating the frame alone starts the connection, so the connect error appears with no
        // button pressed.
        new JustEditFrame("127.0.0.1", "alice", "secret", "index.html");
        assertEquals("Could not connect to the host.", TestSupport.dialogText());
    }

    @Test
    public void wrongPasswordShowsIoError() throws Exception {
        new JustEditFrame("127.0.0.1", "alice", "wrong", "index.html");
        // A rejected password is reported with the general I/O error text, not a login-specific
        // message.
        assertEquals("The transfer could not be completed\nbecause of an I/O error.", TestSupport.dialogText());
    }
}
