import java.io.IOException;

/**
 * FtpException signals a failed FTP operation.
 */
public class FtpException extends IOException {
    public FtpException(String operation) {
        super(operation);
    }
}
