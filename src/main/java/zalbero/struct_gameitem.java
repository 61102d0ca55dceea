/*
 * Mutable record holding an item id and a price, with no behaviour.
 */
package zalbero;

public class struct_gameitem {
	public int itemid;
	public int price;
}
