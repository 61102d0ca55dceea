/*
 * Mutable record mixing strings, ints, and a boolean flag, with no methods.
 */
package zalbero;

public class struct_testcon {
	public String testcon;
	public int type;
	public String right;
	public int choicenum;
	public String wrong;
	public String result1;
	public String result2;
	public String result3;
	public int s_end;
	public boolean isright;
	public int maxnum;
}
