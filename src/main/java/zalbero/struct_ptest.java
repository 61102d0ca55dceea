/*
 * Mutable record of three int fields and three strings, with no logic.
 */
package zalbero;

public class struct_ptest {
	public int lessonindex;
	public int bigtype;
	public int type;
	public String right;
	public String wrong;
	public String phrase;
}
