import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Test helpers: a real FTP server on 127.0.0.1 port 21 (the only port FtpClient uses)
 * and lookups in AWT windows through the public API.
 */
class TestSupport {
    // Starts Apache FtpServer over root with the user alice, password secret, who may write
    static FtpServer startFtpServer(File root) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(21);
        serverFactory.addListener("default", listenerFactory.createListener());

        BaseUser user = new BaseUser();
        user.setName("alice");
        user.setPassword("secret");
        user.setHomeDirectory(root.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        serverFactory.getUserManager().save(user);

        FtpServer server = serverFactory.createServer();
        server.start();
        return server;
    }

    // All components of the given type inside c, in the order they were added
    static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    static Button button(Container c, String label) {
        for (Button b : all(c, Button.class))
            if (b.getLabel().equals(label))
                return b;
        throw new AssertionError("no button " + label);
    }

    // Presses a button the 1.0 way: an ACTION_EVENT posted to it, passed up to its window
    static void press(Container c, String label) {
        Button b = button(c, label);
        b.postEvent(new Event(b, Event.ACTION_EVENT, label));
    }

    // Polls until the condition holds, failing after ten seconds
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    // The first showing window of the given type
    static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing())
                return type.cast(w);
        return null;
    }

    // Waits for a MessageDialog and returns its lines
    static String dialogText() throws InterruptedException {
        waitFor(() -> showing(MessageDialog.class) != null);
        StringBuilder sb = new StringBuilder();
        for (Label l : all(showing(MessageDialog.class), Label.class))
            sb.append(sb.length() == 0 ? "" : "\n").append(l.getText());
        return sb.toString();
    }

    static void disposeWindows() {
        for (Window w : Window.getWindows())
            w.dispose();
    }
}
