/*
 * Opens a window that fetches one file over FTP on a background thread, shows it in a text area
 * for editing, and on Save writes it back to the same path. The constructor builds the UI with
 * editing and both Cancel and Save turned off, stores the connection details, and starts the
 * worker whose run method downloads the page, strips the marked banner section and then enables
 * editing. Save adds the banner section before the closing body tag and uploads the page, renaming
 * the original to a backup first and deleting that backup only after the store completes. The
 * worker field is shared between the download thread and the event handlers, which stop the thread
 * if the window is closed while it runs.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringBufferInputStream;

/**
 * Window that downloads a page over FTP, lets the user edit its text and
 * uploads it again.
 */
public class JustEditFrame extends Frame implements Runnable {
  private static final boolean ENABLED = true;

  /**
   * Holds the download thread while it runs; run clears it at the end, and closing the window or
   * pressing Cancel stops it if it is still set, so null means no download is in progress.
   */
  private Thread worker;
  private TextArea editor;
  private Button size10Button;
  private Button size12Button;
  private Button cancelButton;
  private Button saveButton;
  private String host;
  private String user;
  private String password;
  private String path;

  public JustEditFrame(String host, String user, String password, String path) {
    super(path);

    resize(500, 250);

    setLayout(new BorderLayout());
    editor = new TextArea();
    add("Center", editor);

    editor.setFont(new Font("Courier", Font.PLAIN, 12));
    // Editing stays off until run has placed the downloaded text and confirmed that it was not
    // truncated.
    editor.setEditable(false);

    Container bottom = new Panel();
    add("South", bottom);

    bottom.setLayout(new BorderLayout());
    Container c;
    c = new Panel();
    bottom.add("West", c);

    c.setLayout(new FlowLayout(FlowLayout.LEFT));

    size10Button = new Button("10");
    c.add(size10Button);
    size12Button = new Button("12");
    c.add(size12Button);

    c = new Panel();
    bottom.add("Center", c);

    c.add(new Label("JustEdit"));

    c = new Panel();
    bottom.add("East", c);

    c.setLayout(new FlowLayout(FlowLayout.RIGHT));
    cancelButton = new Button("Cancel");
    c.add(cancelButton);
    saveButton = new Button("Save");
    c.add(saveButton);

    show();

    // Run turns Cancel on after the download attempt, and Save only after a complete load, so
    // nothing can be saved before the original text has arrived.
    cancelButton.disable();
    saveButton.disable();

    // The worker started below reads these fields, so they must be set before the thread starts.
    this.host = host;
    this.user = user;
    this.password = password;
    this.path = path;

    // Download the page in the background
    if (worker == null) {
      worker = new Thread(this);
      worker.start();
    }
  }

  private void startWorker() {
    if (worker == null) {
      worker = new Thread(this);
      worker.start();
    }
  }

  private void stopWorker() {
    if (worker != null) {
      worker.stop();
      worker = null;
    }
  }

  /**
   * Downloads the page and puts it into the editor.
   */
  public void run() {
    String text;
    String s;

    text = downloadPage();
    if (text != null) {
      s = removeBanner(text);
      editor.setText(s);
      // The text area may silently truncate very large texts
      if (editor.getText().equals(s)) {
        editor.setEditable(true);
        saveButton.enable();
      } else {
        editor.setText("");
        new MessageDialog(this, "The JVM (browser) you're using\ncannot edit this much text at once.");
      }
    }
    // Cancel is enabled even when the download failed, so the window can still be closed.
    cancelButton.enable();

    // Clearing the field tells the close and Cancel handlers that there is no thread left to stop.
    worker = null;
  }

  public boolean handleEvent(Event event) {
    switch (event.id) {
      case Event.WINDOW_DESTROY:
        // Only the frame's own close event is handled here; events for other targets fall through
        // to the default handling.
        if (event.target == this) {
          if (worker != null) {
            worker.stop();
            worker = null;
          }
          dispose();
          return true;
        }
        break;
    }

    return super.handleEvent(event);
  }

  public boolean action(Event event, Object arg) {
    if (event.target == size10Button) {
      editor.setFont(new Font("Courier", Font.PLAIN, 10));
      return true;
    } else if (event.target == size12Button) {
      editor.setFont(new Font("Courier", Font.PLAIN, 12));
      return true;
    } else if (event.target == cancelButton) {
      if (worker != null) {
        worker.stop();
        worker = null;
      }
      dispose();
      return true;
    } else if (event.target == saveButton) {
      // The event thread is busy while the upload runs, so the text cannot change and Save cannot
      // be pressed a second time during the transfer.
      editor.setEditable(false);
      cancelButton.disable();
      saveButton.disable();
      // On failure they are turned on again so the edit can be saved once more.
      if (uploadPage(insertBanner(editor.getText()))) {
        dispose();
      } else {
        editor.setEditable(true);
        cancelButton.enable();
        saveButton.enable();
      }
      return true;
    }
    return false;
  }

  /**
   * Removes the section between the start and end markers inside the body.
   *
   * @param page the page text
   * @return the page without the marked section
   */
  private String removeBanner(String page) {
    int start;
    int end;
    int position;
    String tag;
    HtmlTokenizer tok;
    boolean inHtml;
    boolean inBody;

    // A start value of -1 means that no start marker has been seen inside the body yet.
    start = -1;
    end = -1;
    inHtml = false;
    inBody = false;
    tok = new HtmlTokenizer(page);

    // Markers count only inside a BODY tag that follows an HTML tag, and a /BODY or /HTML tag ends
    // the body state.
    while (tok.findTag()) {
      // The position is taken before the tag is read, so start points at the opening of the
      // start-marker comment.
      position = tok.getPosition();
      tag = tok.nextTag().getName();
      if (tag.equalsIgnoreCase("HTML")) {
        inHtml = true;
      } else if (tag.equalsIgnoreCase("/HTML")) {
        inBody = false;
        inHtml = false;
      } else if (tag.equalsIgnoreCase("BODY")) {
        if (inHtml) {
          inBody = true;
        }
      } else if (tag.equalsIgnoreCase("/BODY")) {
        inBody = false;
      } else if (tag.equalsIgnoreCase("!-- com.example.justedit.start --")) {
        if (inBody) {
          start = position;
        }
      } else if (tag.equalsIgnoreCase("!-- com.example.justedit.end --")) {
        if (inBody && start != -1) {
          // For example, if the start marker begins at 100 and the position after the end marker
          // is 300, the result is page[0..100) followed by page[300..], which drops both markers
          // and everything between them.
          end = tok.getPosition();
          return page.substring(0, start) + page.substring(end);
        }
      }
    }

    // Without a complete marked pair inside the body, the page comes back unchanged, even when
    // only a start marker was found.
    return page;
  }

  /**
   * Inserts the marked banner section before the closing body tag.
   *
   * @param page the page text
   * @return the page with the banner
   */
  private String insertBanner(String page) {
    int position;
    String tag;
    HtmlTokenizer tok;
    boolean inHtml;
    boolean inBody;

    inHtml = false;
    inBody = false;
    tok = new HtmlTokenizer(page);

    while (tok.findTag()) {
      position = tok.getPosition();
      tag = tok.nextTag().getName();
      if (tag.equalsIgnoreCase("HTML")) {
        inHtml = true;
      } else if (tag.equalsIgnoreCase("/HTML")) {
        inBody = false;
        inHtml = false;
      } else if (tag.equalsIgnoreCase("BODY")) {
        if (inHtml) {
          inBody = true;
        }
      } else if (tag.equalsIgnoreCase("/BODY")) {
        // The banner goes in front of the first /BODY that is inside the body, and the method
        // returns there, so at most one banner is added.
        if (inBody) {
          return page.substring(0, position)
              + "<!-- com.example.justedit.start --><hr><center><p>This page was edited directly in a browser using <strong>JustEdit</strong>&#153;. <a href=\"http://www.vendor.example/justedit_promo/\"><strong>Download</strong></a> your free copy now!</p></center><!-- com.example.justedit.end -->"
              + page.substring(position);
        }
      }
    }

    // If no /BODY follows an HTML and BODY pair, nothing is inserted.
    return page;
  }

  /**
   * Downloads the page over FTP.
   *
   * @return the page text, or null on failure
   */
  private String downloadPage() {
    String line;
    StringBuffer page;
    FtpClient client;
    DataInputStream in;

    page = new StringBuffer();

    client = new FtpClient();
    try {
      client.connect(host);
    } catch (IOException ex) {
      new MessageDialog(this, "Could not connect to the host.");
      return null;
    }

    try {
      client.login(user, password);
      // Every line read is given a '\n' ending, so the editor sees uniform newlines whatever
      // endings the server sends.
      client.setAsciiMode();
      in = new DataInputStream(new BufferedInputStream(client.retrieveFile(path)));
      while ((line = in.readLine()) != null) {
        page.append(line + '\n');
      }
      in.close();
      client.finishRetrieve();
      client.disconnect();
    } catch (IOException ex) {
      new MessageDialog(this, "The transfer could not be completed\nbecause of an I/O error.");
      // The download has already failed and its message has been shown, so an error while
      // disconnecting is ignored.
      try {
        client.disconnect();
      } catch (IOException ex2) {
      }
      return null;
    }

    return page.toString();
  }

  /**
   * Uploads the page over FTP, keeping a backup until the upload is done.
   *
   * @param page the page text
   * @return true if the page was stored
   */
  private boolean uploadPage(String page) {
    String line;
    PrintStream out;
    DataInputStream in;
    FtpClient client;
    String backupPath;
    boolean stored;

    stored = false;
    client = new FtpClient();
    try {
      client.connect(host);
    } catch (IOException ex) {
      new MessageDialog(this, "Could not connect to the host.");
      return false;
    }

    try {
      client.login(user, password);

      // For example, a path of "index.html" gives "index.html.bak".
      backupPath = path + ".bak";

      try {
        // Any older backup is deleted first, and a failure here, such as when none exists, is
        // ignored so that the rename below can use the name.
        client.deleteFile(backupPath);
      } catch (IOException ex2) {
      }
      // The original is moved aside before the store opens; if any later step throws, the backup
      // stays on the server and stored remains false.
      client.rename(path, backupPath);

      client.setAsciiMode();
      out =
          new PrintStream(new BufferedOutputStream(client.openStoreStream(path)));
      in = new DataInputStream(new StringBufferInputStream(page));
      while ((line = in.readLine()) != null) {
        // Lines are written with CR LF endings, whatever endings the editor text used.
        out.print(line + "\r\n");
      }
      in.close();
      out.close();
      client.finishStore();

      // The backup is removed only after finishStore returns; if this delete throws, the result is
      // false even though the page was written.
      client.deleteFile(backupPath);
      stored = true;
    } catch (IOException ex) {
      new MessageDialog(this, "The transfer could not be completed\nbecause of an I/O error.");
    }

    // Disconnect runs after both success and failure, and its error is ignored so that it cannot
    // change the result.
    try {
      client.disconnect();
    } catch (IOException ex3) {
    }
    return stored;
  }
}
