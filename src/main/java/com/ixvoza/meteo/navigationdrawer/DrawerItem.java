/*
 * Holds one drawer row: the one-argument constructor makes a header with only a title, and the
 * two-argument one makes an item with a name and an icon resource, leaving the other fields null
 * or 0.
 */
package com.ixvoza.meteo.navigationdrawer;

/**
 * One drawer row: a header when it has a title, otherwise an item with a name and an icon.
 */
public class DrawerItem {

	String ItemName;
	int imgResID;
	String title;

	public DrawerItem(String itemName, int imgResID) {
		this.ItemName = itemName;
		this.imgResID = imgResID;
	}

	public DrawerItem(String title) {
		this.title = title;
	}

	/**
	 * No row of the drawer is a spinner.
	 */
	public boolean isSpinner() {
		return false;
	}

	public String getTitle() {
		return title;
	}

	public String getItemName() {
		return ItemName;
	}

	public int getImgResID() {
		return imgResID;
	}
}
