/*
 * AppletViewer is a stand-in for a Java-enabled browser: JDK 17 ships no appletviewer.
 * It reads a page, runs the first APPLET tag's class in a Frame and serves the applet
 * as its AppletStub and AppletContext. Status text and documents to show are printed
 * on standard output, where a browser would show them.
 *
 * Usage: java -cp target/classes AppletViewer justedit.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletViewer implements AppletStub, AppletContext {
    private Applet applet;
    private URL documentBase;

    // The PARAMs of the APPLET tag, by lower-case name
    private Hashtable<String, String> params = new Hashtable<String, String>();

    public AppletViewer(String page) throws Exception {
        File file = new File(page).getAbsoluteFile();
        documentBase = file.toURI().toURL();

        // Read the first APPLET tag and the PARAMs before its end
        String code = null;
        int width = 0;
        int height = 0;
        HtmlTokenizer tok = new HtmlTokenizer(new String(Files.readAllBytes(file.toPath())));
        while (tok.findTag()) {
            HtmlTag tag = tok.nextTag();
            String name = tag.getName();
            if (code == null && name.equalsIgnoreCase("APPLET")) {
                Hashtable<String, String> attributes = attributes(tag);
                code = attributes.get("code");
                width = Integer.parseInt(attributes.getOrDefault("width", "0"));
                height = Integer.parseInt(attributes.getOrDefault("height", "0"));
            } else if (code != null && name.equalsIgnoreCase("PARAM")) {
                Hashtable<String, String> attributes = attributes(tag);
                if (attributes.containsKey("name") && attributes.containsKey("value"))
                    params.put(attributes.get("name").toLowerCase(), attributes.get("value"));
            } else if (code != null && name.equalsIgnoreCase("/APPLET")) {
                break;
            }
        }
        if (code.endsWith(".class"))
            code = code.substring(0, code.length() - 6);

        applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
        applet.setStub(this);

        // Closing the window stops the applet and exits, as closing the browser would
        // (a listener, since text fields keep 1.0 window events from the Frame here)
        Frame frame = new Frame(code);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        frame.add("Center", applet);
        frame.resize(width, height);
        applet.init();
        frame.show();
        applet.start();
    }

    // The attributes of a tag, by lower-case name
    private static Hashtable<String, String> attributes(HtmlTag tag) {
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        while (tag.hasMoreAttributes())
            attributes.put(tag.attributeName().toLowerCase(), tag.attributeValue());
        return attributes;
    }

    public static void main(String[] args) throws Exception {
        new AppletViewer(args[0]);
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return documentBase;
    }

    public URL getCodeBase() {
        try {
            return new URL(documentBase, ".");
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return null;
    }

    public void showDocument(URL url) {
        System.out.println(url);
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
