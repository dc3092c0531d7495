import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * An applet which allows browsing and editing files via FTP.
 *
 * Parameters:
 *   - Host		The host name of the FTP server
 *   - User		The username for the FTP login
 *   - Pass		The password for the FTP login
 *   - Path		The path of the file to edit
 *   - BGColor		The background color of the window
 */

public class JustEdit extends Applet {
    private static final boolean enabled = true;

    // bgColor is the background color of the window
    private Color bgColor;

    // The host to open once started
    private String host;

    // The default username, password, and path from the <APPLET> tag
    private String user;
    private String password;
    private String path;

    // The user interface components
    private TextField userField;
    private TextField passwordField;
    private TextField pathField;

	private Button buyButton;
    private Button openButton;

    // getAppletInfo() returns the applet description
    public String getAppletInfo() {
        return "JustEdit v1.0.1 by A. Developer, Copyright (C) 1998 Example Software - 12/16/98";
    }

    // init() is called when the applet is first loaded
    public void init() {
        // Get the parameters from the applet tag
        bgColor = getColorParam("BGColor", getBackground());
        host = getStringParam("Host", "");
        user = getStringParam("User", "");
        password = getStringParam("Pass", "");
        path = getStringParam("Path", "");

        // Set the background color
        setBackground(bgColor);

        // Use a BorderLayout to fill up the entire window
        setLayout(new BorderLayout());

        // Use a panel with a GridBagLayout to hold the components in the center
        Container p = new Panel();
        add("Center", p);
        GridBagLayout gridbag = new GridBagLayout();
        p.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        // Add the username field
        Label l = new Label("Username:", Label.RIGHT);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets.right = 5;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        gridbag.setConstraints(l, c);
        p.add(l);

        userField = new TextField(16);
        c.gridx = GridBagConstraints.RELATIVE;
        c.insets.right = 0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(userField, c);
        p.add(userField);
        userField.setText(user);
        userField.requestFocus();

        // The password field
        l = new Label("Password:", Label.RIGHT);
        c.gridx = 0;
        c.gridy++;
        c.insets.right = 5;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(l, c);
        p.add(l);

        passwordField = new TextField(16);
        c.gridx = GridBagConstraints.RELATIVE;
        c.insets.right = 0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(passwordField, c);
        p.add(passwordField);
        passwordField.setEchoCharacter('*');
        passwordField.setText(password);

        // The path field
        l = new Label("Path:", Label.RIGHT);
        c.gridx = 0;
        c.gridy++;
        c.insets.right = 5;
        c.anchor = GridBagConstraints.EAST;
        gridbag.setConstraints(l, c);
        p.add(l);

        pathField = new TextField(32);
        c.gridx = GridBagConstraints.RELATIVE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.right = 0;
        c.anchor = GridBagConstraints.WEST;
        gridbag.setConstraints(pathField, c);
        p.add(pathField);
        pathField.setText(path);

        // Add the buttons at the bottom
        p = new Panel();
        add("South", p);
        p.setLayout(new BorderLayout());

		Container p2 = new Panel();
		p.add("West", p2);
		p2.setLayout(new FlowLayout(FlowLayout.LEFT));

		buyButton = new Button("Buy It");
		p2.add(buyButton);

		p2 = new Panel();
		p.add("Center", p2);
		p2.add(new Label("JustEdit Promotional v1.0.1"));

		p2 = new Panel();
		p.add("East", p2);
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));

        openButton = new Button("Open");
        p2.add(openButton);
    }

    // mouseDown( ) catches all mouse downs
    public boolean mouseDown(Event evt, int x, int y) {
        // If the shift key is down, show the about message
        if (evt.shiftDown()) {
        	if (enabled) {
	            showStatus(getAppletInfo());
	            return true;
            }
        }
        return false;
    }

    // action( ) catches button presses
    public boolean action(Event evt, Object arg) {
        // Check for the buy button being pushed
		if (evt.target == buyButton) {
			try {
				// Show the order page
                getAppletContext().showDocument(new URL(getDocumentBase(), "http://www.vendor.example/order.html"));
            } catch (MalformedURLException e) {
            }
            return true;
        } else if (evt.target == openButton) {
            // Get the user's username, password, and path
            user = userField.getText();
            password = passwordField.getText();
            path = pathField.getText();

            new JustEditFrame(host, user, password, path);
            return true;
        } else {
            return false;
        }
    }

    // isAllowedHost( ) checks against the list of protected pages
    private boolean isAllowedHost() {
    String[] protectedHosts = {	"www.vendor.example", "www2.vendor.example", "www3.vendor.example", "www.product-one.example",
								"www.product-two.example", "www.tips-site.example", "www.partner-au.example",
								"www.stock-site.example", "www.isp.example", "www.isp-mirror.example" };

        // Check for a protected host
        URL url = getDocumentBase();

        // Prevent file:/ access
        String protocol = url.getProtocol();
        if (protocol.equalsIgnoreCase("file")) {
            return false;
        }

        // Prevent unauthorized http: access
        if (protocol.equalsIgnoreCase("http")) {
            String host = url.getHost();
            for (int i = 0; i < protectedHosts.length; i++) {
                if (host.equalsIgnoreCase(protectedHosts[i])) {
                    return false;
                }
            }
            return true;
        }

        // Allow all other protocols
        return true;
    }

    // getStringParam( ) retrieves a string parameter
    private String getStringParam(String name, String defaultValue) {
        // Get the HTML <PARAM> string
        String s = getParameter(name);
        if (s == null) {
            // If not found, use the default string
            return defaultValue;
        } else {
            return s;
        }
    }

    // getColorParam( ) retrieves a color parameter
    private Color getColorParam(String name, Color defaultValue) {
        // Get the HTML <PARAM> string
        String s = getParameter(name);

        // If not found, return the default value
        if (s == null) {
            return defaultValue;
        }

        // If the parameter starts with '#', remove it, its a hex digit
        if (s.startsWith("#")) {
            try {
                s = s.substring(1);
            } catch (StringIndexOutOfBoundsException e) {
                return defaultValue;
            }
        }

        // Convert the string to a color
        try {
            return new Color(Integer.parseInt(s, 16));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
