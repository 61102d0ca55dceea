/*
 * Mutable record holding a boolean flag and five int fields.
 */
package zalbero;

public class struct_soundtest {
	public boolean isright;
	public int resutlid;
	public int select_1;
	public int select_2;
	public int select_3;
	public int select_4;
}
