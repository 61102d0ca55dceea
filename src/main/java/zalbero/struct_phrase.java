/*
 * Plain data holder with two int indexes and three strings.
 */
package zalbero;

public class struct_phrase {
	public int lindex;
	public int sindex;
	public String phrase;
	public String picname;
	public String soundname;
}
