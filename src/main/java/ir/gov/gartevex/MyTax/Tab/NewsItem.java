/*
 * Mutable holder for one news entry; note that the constructor takes the reference title first.
 */
package ir.gov.gartevex.MyTax.Tab;

public final class NewsItem {
    public String Title;
    public String RefTitle;
    public String LinkNews;

    public NewsItem(String RefTitle, String Title, String LinkNews) {
        this.RefTitle = RefTitle;
        this.Title = Title;
        this.LinkNews = LinkNews;
    }
}
