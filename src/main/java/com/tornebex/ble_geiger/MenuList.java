/*
 * Holds one menu entry: an icon int and its title text.
 */
package com.tornebex.ble_geiger;

public class MenuList
{
	public int mIcon;
	public String menu;

	public MenuList(int nIcon, String nTitle)
	{
		setmIcon(nIcon);
		setMenu(nTitle);
	}

	public int getmIcon()
	{
		return mIcon;
	}

	public void setmIcon(int mIcon)
	{
		this.mIcon = mIcon;
	}

	public String getMenu()
	{
		return menu;
	}

	public void setMenu(String menu)
	{
		this.menu = menu;
	}

}
