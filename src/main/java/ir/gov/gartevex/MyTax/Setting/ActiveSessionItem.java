package ir.gov.gartevex.MyTax.Setting;

/**
 * Holds one other active session: its Android version text, device model text and session id.
 */
public final class ActiveSessionItem {
    public String SDK;
    public String Model;
    /**
     * The session list row shows SDK and Model; Session is not displayed.
     */
    public String Session;

    public ActiveSessionItem(String SDK, String Model, String Session) {
        this.SDK = SDK;
        this.Model = Model;
        this.Session = Session;
    }
}
