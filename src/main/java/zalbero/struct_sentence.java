/*
 * Plain data holder with two indexes, four s_end ints, and two strings.
 */
package zalbero;

public class struct_sentence {
	public int lindex;
	public int sindex;
	public int s_end1;
	public int s_end2;
	public int s_end3;
	public int s_end4;
	public String sentence;
	public String soundname;

	}
