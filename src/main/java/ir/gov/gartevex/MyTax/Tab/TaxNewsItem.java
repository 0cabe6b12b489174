/*
 * Holds one news row's reference title, title and link URL, filled by TaxNews.
 */
package ir.gov.gartevex.MyTax.Tab;

public final class TaxNewsItem{
	public String RefTitle ;
	public String Title ;
	public String Url ;

	public TaxNewsItem(String RefTitle,String Title,String Url) {
		this.RefTitle = RefTitle;
		this.Title = Title;
		this.Url = Url;
	}
}
