/*
 * Holds one follow-code row parsed from a FirstTable entry: the numeric and text status, code,
 * description, enabled flag and type that ListViewAdapterFollowCode draws.
 */
package ir.gov.gartevex.MyTax.Tab;

public final class FollowCodeItem {
    public int Type;
    public int statusINT;
    public String Description;
    public String FollowCode;
    public String Status;
    public boolean Enabled;

    public FollowCodeItem(int statusINT, String followCode,
                          String description, String status, boolean Enabled, int Type) {
        this.statusINT = statusINT;
        this.FollowCode = followCode;
        this.Description = description;
        this.Status = status;
        this.Enabled = Enabled;
        this.Type = Type;
    }
}
