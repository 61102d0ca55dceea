/*
 * Mutable record of four strings, with no logic.
 */
package zalbero;

public class struct_wordpic {
	public String word;
	public String pic;
	public String sound;
	public String pic1;
}
