package ir.gov.gartevex.MyTax.Setting;

/**
 * Holds one settings row: Type 0 is a section header, 1 a row with a description, 2 a plain row.
 * Switch shows a switch on the row, Checked is its state; Color is the title's text colour or null.
 */
public final class BasicItem {
    /**
     * Any Type other than 0 or 1 is laid out as a plain row by AdapterBasic.
     */
    public int Type;
    public String Title;
    public String Description;
    public boolean Switch;
    public boolean Checked;
    public String Color;

    public BasicItem(int Type, String Title, String Description, boolean Switch,
                     boolean Checked, String Color) {
        this.Type = Type;
        this.Title = Title;
        this.Description = Description;
        this.Switch = Switch;
        this.Checked = Checked;
        this.Color = Color;
    }
}
