/*
 * Plain data holder with two int indexes and four strings.
 */
package zalbero;

public class struct_word {
	public int lindex;
	public int sindex;
	public String word;
	public String redname;
	public String pyname;
	public String soundname;
}
