package selnofen.menu;

/**
 * The full details of a user, as profilePic writes them under users/ and college/ and as
 * MainActivity reads them back.
 */
public class fullDetails {
    public String name, course, phoneNumber, email, profileurl, idCardUrl, districtName, collegeName;
    public Long batch;
    /**
     * Holds ServerValue.TIMESTAMP until written; read back, the server's time in milliseconds.
     */
    public Object timeStamp;

    public fullDetails() {
    }
}
