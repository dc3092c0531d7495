/*
 * Runs the JustEdit applet through AppletViewer on a generated page and captures standard output,
 * where the viewer prints documents to show and status text. The tests check that the PARAM values
 * fill the three text fields and set the background, that a color not written as hex leaves the
 * background inherited, that Open shows a JustEditFrame titled with the path, that Buy It shows
 * the order page, and that only a shift-click prints the applet's info.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.TextField;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the applet in the stand-in browser (stubs/AppletViewer); needs a display (xvfb-run). */
public class JustEditTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PrintStream out = System.out;
    private ByteArrayOutputStream shown = new ByteArrayOutputStream();

    @Before
    public void captureHostOutput() {
        // Autoflush makes each println land in the buffer at once, before the assertions read it.
        System.setOut(new PrintStream(shown, true));
    }

    @After
    public void closeWindows() {
        System.setOut(out);
        TestSupport.disposeWindows();
    }

    // Writes a page with the applet and its PARAMs and opens it in the stand-in browser
    private JustEdit start(String bgColor) throws Exception {
        File page = folder.newFile("page.html");
        Files.write(page.toPath(), ("<HTML><BODY>\n<APPLET CODE=\"JustEdit.class\" WIDTH=500 HEIGHT=200>\n"
            + "<PARAM NAME=\"Host\" VALUE=\"127.0.0.1\">\n<PARAM NAME=\"User\" VALUE=\"alice\">\n"
            + "<PARAM NAME=\"Pass\" VALUE=\"secret\">\n<PARAM NAME=\"Path\" VALUE=\"index.html\">\n"
            + "<PARAM NAME=\"BGColor\" VALUE=\"" + bgColor + "\">\n</APPLET>\n</BODY></HTML>\n").getBytes("US-ASCII"));
        // The viewer builds and shows its Frame in the constructor; the applet is then found as
        // the first JustEdit inside the showing Frame.
        new AppletViewer(page.getPath());
        return TestSupport.all(TestSupport.showing(Frame.class), JustEdit.class).get(0);
    }

    @Test
    public void paramsFillFieldsAndBackground() throws Exception {
        JustEdit applet = start("#C0C0FF");
        List<TextField> fields = TestSupport.all(applet, TextField.class);
        assertEquals("alice", fields.get(0).getText());
        assertEquals("secret", fields.get(1).getText());
        assertEquals("index.html", fields.get(2).getText());
        // "#C0C0FF" must turn into the color 0xC0C0FF.
        assertEquals(new Color(0xC0C0FF), applet.getBackground());
    }

    @Test
    public void backgroundThatIsNotHexKeepsDefault() throws Exception {
        JustEdit applet = start("blue");
        // "blue" is not hex, so the applet sets no color of its own and shows its parent's
        // background.
        assertEquals(applet.getParent().getBackground(), applet.getBackground());
    }

    @Test
    public void openShowsEditorTitledWithPath() throws Exception {
        JustEdit applet = start("#C0C0FF");
        // The third text field holds the path, which becomes the editor window's title.
        TestSupport.all(applet, TextField.class).get(2).setText("docs/page.html");
        TestSupport.press(applet, "Open");
        assertEquals("docs/page.html", TestSupport.showing(JustEditFrame.class).getTitle());
        // No FTP server runs here; wait for the download to fail before closing
        TestSupport.dialogText();
    }

    @Test
    public void buyItShowsOrderPage() throws Exception {
        TestSupport.press(start("#C0C0FF"), "Buy It");
        // trim drops the line end that println adds after the URL.
        assertEquals("http://www.vendor.example/order.html", shown.toString().trim());
    }

    @Test
    public void shiftClickShowsAppletInfo() throws Exception {
        JustEdit applet = start("#C0C0FF");
        // A MOUSE_DOWN with no modifiers must print nothing; the same event with SHIFT_MASK must
        // print exactly getAppletInfo().
        applet.postEvent(new Event(applet, 0, Event.MOUSE_DOWN, 10, 10, 0, 0));
        assertEquals("", shown.toString());
        applet.postEvent(new Event(applet, 0, Event.MOUSE_DOWN, 10, 10, 0, Event.SHIFT_MASK));
        assertEquals(applet.getAppletInfo(), shown.toString().trim());
    }
}
