import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * FtpClient is a simple FTP client using passive mode data connections.
 *
 * The available services are:
 * <ul>
 * <li>connect to an FTP server
 * <li>login to the server
 * <li>get a directory listing
 * <li>change to parent directory
 * <li>change working directory
 * <li>remove directory
 * <li>make directory
 * <li>display working directory
 * <li>rename files
 * <li>delete files
 * <li>set file transfer parameters
 * <li>upload files
 * <li>download files
 * </ul>
 */

public class FtpClient {

    // The main FTP control socket for issuing commands and replies
    private Socket controlSocket = null;

    // The data socket is used for sending file contents and directory listings
    private Socket dataSocket = null;

    // The reader and writer for the control socket
    private DataInputStream reader;
    private PrintStream writer;

    // The full text of the last reply to come from the server
    private String lastReply;
    private int replyCode;

    /*
     * connect(String) is used to connect to the given FTP server.
     *
     * @param host The name of the host to establish a control connection to.
     *
     * @exception java.io.IOException
     */
    public void connect(String host) throws IOException {
        if (controlSocket != null)
            disconnect();

        // Open the control connection to the server
        controlSocket = new Socket(host, 21);
        reader = new DataInputStream(new BufferedInputStream(controlSocket.getInputStream()));
        writer = new PrintStream(new BufferedOutputStream(controlSocket.getOutputStream()), true);

        // Read the greeting from the server; on any failure the control socket is closed
        try {
            int q = readReply();
            if (q == 1)
                q = readReply();
            if (q != 2)
                throw new FtpException("greeting");
        } catch (IOException e) {
            controlSocket.close();
            controlSocket = null;
            throw e;
        }
    }

    /**
     * disconnect sends the QUIT command to the server and close the socket.
     *
     * @exception java.io.IOException
     */
    public void disconnect() throws IOException {
        if (controlSocket == null)
            return;

        writer.print("QUIT\r\n");
        try {
            readReply();
        } finally {
            writer.close();
            reader.close();
            controlSocket.close();
            controlSocket = null;
        }
    }

    /**
     * Enter passive mode.
     */
    private void enterPassiveMode() throws IOException {
        if (dataSocket != null) {
            dataSocket.close();
            dataSocket = null;
        }

        // Sent the PASV command, read the reply, parse it for information
        writer.print("PASV\r\n");
        if (readReply() != 2 || replyCode != 227)
            throw new FtpException("passive");

        // Scan the returned passive mode information
        String s = parsePasvReply(lastReply);
        StringTokenizer st = new StringTokenizer(s, ",");
        if (st.countTokens() != 6)
            throw new FtpException("passive");

        // The host part of the reply is skipped; data goes to the control host
        for (int i = 0; i < 4; i++)
            st.nextToken();
        int port;
        try {
            port = Integer.parseInt(st.nextToken().trim()) * 256 + Integer.parseInt(st.nextToken().trim());
        } catch (NumberFormatException e) {
            throw new FtpException("passive");
        }
        if (port <= 0 || port > 65535)
            throw new FtpException("passive");

        // Open a socket to the server for data transfers
        dataSocket = new Socket(controlSocket.getInetAddress(), port);
    }

    private String parsePasvReply(String s) {
        if (!s.startsWith("227 "))
            return "";

        int j = s.length();
        int a = 4;

        // Skip to the open paranthesis
        while (a < j  &&  s.charAt(a) != '(')
            a++;
        if (a < j)
            a++;

        int b = a;
        while (a < j  &&  s.charAt(a) != ')')
            a++;

        return s.substring(b, a);
    }

    private void closeDataSocket() throws IOException {
        if (dataSocket == null)
            return;
        dataSocket.close();
        dataSocket = null;
    }

    /**
     * login sends the provided username, and password to the server.
     *
     * @param user The username (or anonymous) to login with
     * @param pass The password for the given username
     *
     * @exception java.io.IOException
     */
    public void login(String user, String pass) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        // Send the username and wait for an appropriate reply
        writer.print("USER " + user + "\r\n");
        int q = readReply();
        if (q == 3) {
            // Send the password and wait for an appropriate reply
            writer.print("PASS " + pass + "\r\n");
            q = readReply();
        }

        // See if we logged in sucessfully
        if (q != 2)
            throw new FtpLoginException("password");
    }

    /**
     * Set the data transfer type to ascii.
     *
     * @exception java.io.IOException
     */
    public void setAsciiMode() throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        // Set ascii mode
        writer.print("TYPE A\r\n");
        if (readReply() != 2)
            throw new FtpException("type");
    }

    /**
     * Set the data transfer type to binary.
     *
     * @exception java.io.IOException
     */
    public void setBinaryMode() throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        // Set binary mode
        writer.print("TYPE I\r\n");
        if (readReply() != 2)
            throw new FtpException("type");
    }

    /**
     * Change working directory to the given directory.
     *
     * @param directory The name of the directory to change to.
     *
     * @exception java.io.IOException
     */
    public void changeWorkingDirectory(String directory) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("CWD " + directory + "\r\n");
        if (readReply() != 2)
            throw new FtpException("change working directory");
    }

    /**
     * Change to the parent directory of the current working directory.
     *
     * @exception java.io.IOException
     */
    public void changeToParentDirectory() throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("CDUP\r\n");
        if (readReply() != 2)
            throw new FtpException("change to parent directory");
    }

    /**
     * Rename a file from oldname to newname.
     *
     * @param oldName The name of the file to be renamed
     * @param newName The new name of the file
     *
     * @exception java.io.IOException
     */
    public void rename(String oldName, String newName) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("RNFR " + oldName + "\r\n");
        int q = readReply();
        if (q == 3) {
            writer.print("RNTO " + newName + "\r\n");
            q = readReply();
        }
        if (q != 2)
            throw new FtpException("rename");
    }

    /**
     * Delete a file from the remote host.
     *
     * @param filename The name of the file to delete.
     *
     * @exception java.io.IOException
     */
    public void deleteFile(String filename) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("DELE " + filename + "\r\n");
        if (readReply() != 2)
            throw new FtpException("delete");
    }

    /**
     * Remove a directory from the remote host.
     *
     * @param directory The name of the directory to remove.
     *
     * @exception java.io.IOException
     */
    public void removeDirectory(String directory) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("RMD " + directory + "\r\n");
        if (readReply() != 2)
            throw new FtpException("remove directory");
    }

    /**
     * Make a directory on the remote host.
     *
     * @param directory The name of the directory to make.
     *
     * @exception java.io.IOException
     */
    public String makeDirectory(String directory) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("MKD " + directory + "\r\n");
        if (readReply() != 2 || replyCode != 257)
            throw new FtpException("make directory");

        return parsePwdReply(lastReply);
    }

    /**
     * Print the working directory of the remote host.
     *
     * @exception java.io.IOException
     */
    public String printWorkingDirectory() throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        writer.print("PWD\r\n");
        if (readReply() != 2 || replyCode != 257)
            throw new FtpException("print working directory");

        return parsePwdReply(lastReply);
    }

    // Extract the quoted directory name from a 257 reply, undoubling embedded quotes
    private String parsePwdReply(String s) {
        if (!s.startsWith("257 \""))
            return "";

        StringBuffer sb = new StringBuffer();
        int j = s.length();
        int a = 5;

        while (a < j) {
            char ch = s.charAt(a++);
            if (ch == '"')
                if (a < j  &&  s.charAt(a) == '"')
                    a++;
                else
                    break;
            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Initiate the retrieval (download) of a file from the remote FTP host.
     * The current transfer type will be used.
     *
     * @param filename The name of the file to download.
     *
     * @return An input stream for the file download.
     *
     * @exception java.io.IOException
     */
    public InputStream retrieveFile(String filename) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        // Setup the data connection
        enterPassiveMode();

        // Start the file transfer operation
        writer.print("RETR " + filename + "\r\n");

        if (readReply() != 1) {
            if (dataSocket != null) {
                dataSocket.close();
                dataSocket = null;
            }
            throw new FtpException("retrieve");
        }

        return dataSocket.getInputStream();
    }

    /**
     * Finish the download of a file from the remote FTP host.
     */
    public void finishRetrieve() throws IOException {
        if (dataSocket != null) {
            dataSocket.close();
            dataSocket = null;
        }

        if (readReply() != 2)
            throw new FtpException("retrieve");
    }

    /**
     * Initiate the sending of a file to the remote FTP host under a
     * name chosen by the server.
     * The current transfer type will be used.
     *
     * @return An output stream for the file upload.
     *
     * @exception java.io.IOException
     */
    public OutputStream openUniqueStoreStream() throws IOException {
        return openOutputStream(null, false);
    }

    /**
     * Initiate the sending of a file to the remote FTP host.
     * The current transfer type will be used.
     * If the file exists, it will be overwritten.
     * 
     * @param filename The name to use for the stored file
     *
     * @return An output stream for the file upload.
     *
     * @exception java.io.IOException
     */
    public OutputStream openStoreStream(String filename) throws IOException {
        return openOutputStream(filename, false);
    }

    /**
     * Initiate the sending of a file to the remote FTP host.
     * The current transfer type will be used.
     *
     * @param filename The name to use for the stored file, or null for a unique name
     * @param append Whether to append to an existing file
     *
     * @return An output stream for the file upload.
     *
     * @exception java.io.IOException
     */
    public OutputStream openOutputStream(String filename, boolean append) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        // Setup the data connection
        enterPassiveMode();

        // Start the file transfer operation
        if (filename == null)
            writer.print("STOU\r\n");
        else if (!append) {
            writer.print("STOR " + filename + "\r\n");
        } else {
            writer.print("APPE " + filename + "\r\n");
        }

        if (readReply() != 1) {
            if (dataSocket != null) {
                dataSocket.close();
                dataSocket = null;
            }
            throw new FtpException("store");
        }

        return dataSocket.getOutputStream();
    }

    /**
     * Complete upload of a file to the remote FTP host.
     */
    public void finishStore() throws IOException {
        if (dataSocket != null) {
            dataSocket.close();
            dataSocket = null;
        }

        if (readReply() != 2)
            throw new FtpException("store");
    }

    /**
     * Start listing of the current directory.
     *
     * @return An input stream from which the listing can be read.
     *
     * @exception FtpException
     */
    public InputStream openList() throws IOException {
        return openListing(null, false);
    }

    /**
     * Start listing of the file or directory (if any) called filename.
     *
     * @param filename The filename to begin listing.
     *
     * @return An input stream from which the listing can be read.
     *
     * @exception FtpException
     */
    public InputStream openListOf(String filename) throws IOException {
        return openListing(filename, false);
    }

    /**
     * Start listing of the current directory.
     *
     * @param namesOnly Whether to list names only (NLST) instead of a full listing.
     *
     * @return An input stream from which the listing can be read.
     *
     * @exception FtpException
     */
    public InputStream openNameList(boolean namesOnly) throws IOException {
        return openListing(null, namesOnly);
    }

    /**
     * Start listing of the file or directory (if any) called filename.
     *
     * @param filename The filename to begin listing.
     * @param namesOnly Whether to list names only (NLST) instead of a full listing.
     *
     * @return An input stream from which the listing can be read.
     *
     * @exception FtpException
     */
    public InputStream openListing(String filename, boolean namesOnly) throws IOException {
        if (controlSocket == null)
            throw new FtpException("not connected");

        // Setup the data connection
        enterPassiveMode();

        // Send the LIST command
        if (!namesOnly) {
            if (filename == null)
                writer.print("LIST\r\n");
            else {
                writer.print("LIST " + filename + "\r\n");
            }
        } else {
            if (filename == null)
                writer.print("NLST\r\n");
            else {
                writer.print("NLST " + filename + "\r\n");
            }
        }

        if (readReply() != 1) {
            if (dataSocket != null) {
                dataSocket.close();
                dataSocket = null;
            }
            throw new FtpException("list");
        }

        return dataSocket.getInputStream();
    }

    /**
     * Finish a listing of a file or directory.
     *
     * @see #openListing
     *
     * @exception FtpException
     */
    public void finishList() throws IOException {
        if (dataSocket != null) {
            dataSocket.close();
            dataSocket = null;
        }

        if (readReply() != 2)
            throw new FtpException("list");
    }

    // Send an FTP command to the server.
    private void sendCommand(String cmd) {
        writer.print(cmd + "\r\n");
    }

    // Read the reply to an FTP command from the control connection
    private int readReply() throws IOException {
        // Read a line from the stream
        String s = reader.readLine();
        if (s == null)
            throw new EOFException("reply");

        // Line must be three digits, a hypen or space, followed by a message
        if (s.length() < 4)
            return 0;

        // Verify that s contains at least three ASCII digits
        for (int i = 0; i < 3; i++)
            if (!Character.isDigit(s.charAt(i)))
                return 0;

        // Verify that s[3] is a  ASCII hyphen, signifying a multi-line reply
        if (s.charAt(3) == '-') {
            String ds = s.substring(0, 3)+' ';
            for (;;) {
                s = reader.readLine();
                if (s == null)
                    throw new EOFException("reply");
                if (s.startsWith(ds))
                    break;
            }
        }
        if (s.charAt(3) != ' ')
            return 0;

        // Convert the three digits into an integer ...
        int i;
        try {
            i = Integer.parseInt(s.substring(0, 3));
        } catch (NumberFormatException e) {
            return 0;
        }

        lastReply = s;
        replyCode = i;

        // ... and divide by 100
        return i / 100;
    }
}
