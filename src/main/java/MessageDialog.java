/*
 * Shows a modal AWT dialog that splits a message at newlines into one left-aligned label per row,
 * above a right-aligned OK button. The constructor packs and shows the dialog itself, and either
 * OK or the window close disposes it.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

/**
 * MessageDialog is a simple modal dialog box.
 */
public class MessageDialog extends Dialog {
    private Button okButton;

    public MessageDialog(Frame parent, String message) {
        // The true argument makes the dialog modal to its parent frame.
        super(parent, true);
        setResizable(false);

        // Create a panel to hold the message
        Container p = new Panel();
        add("Center", p);
        GridBagLayout gridbag = new GridBagLayout();
        p.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();

        // Print the message
        c.gridx = 0;
        c.gridy = 0;
        // Only the first row keeps the 10-pixel top gap, because the loop zeroes insets.top after
        // each label.
        c.insets = new Insets(10, 20, 0, 20);
        c.anchor = GridBagConstraints.WEST;

        // StringTokenizer skips empty tokens, so "a\n\nb" gives two labels, and an empty message
        // gives none.
        StringTokenizer st = new StringTokenizer(message, "\n");
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            Label l = new Label(s, Label.LEFT);
            gridbag.setConstraints(l, c);
            p.add(l);
            c.gridy++;
            c.insets.top = 0;
        }

        // Add the "OK" button at the bottom
        p = new Panel();
        add("South", p);
        p.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new Button("OK");
        p.add(okButton);

        // Pack the components together and show the dialog box
        pack();
        show();
    }

    public boolean handleEvent(Event evt) {
        switch (evt.id) {
        case Event.WINDOW_DESTROY:
            // Only a close aimed at the dialog itself is consumed. Other events fall through to
            // the default handler.
            if (evt.target == this) {
                dispose();
                return true;
            }
            break;
        }
        return super.handleEvent(evt);
    }

    public boolean action(Event evt, Object arg) {
        if (evt.target == okButton) {
            dispose();
            return true;
        }
        // Returning false lets presses on other components pass on to the default handling.
        return false;
    }
}
