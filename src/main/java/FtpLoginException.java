/**
 * FtpLoginException signals a failed FTP login.
 */
public class FtpLoginException extends FtpException {
    public FtpLoginException(String reason) {
        super(reason);
    }
}
