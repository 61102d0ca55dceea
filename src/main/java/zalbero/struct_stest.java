/*
 * Plain data holder with six int fields and three strings, with no behaviour.
 */
package zalbero;

public class struct_stest {
	public int bigtype;
	public int lessonindex;
	public int type;
	public int num;
	public String right;
	public String wrong;
	public String sentence;
	public int maxnum;
	public int s_end;
}
