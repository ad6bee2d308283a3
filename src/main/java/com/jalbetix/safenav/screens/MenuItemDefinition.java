/*
 * Immutable drawer menu entry (id, label, icon), plus the id constants matched in onMenuSelected
 * and CommonMenuAdapter.
 */
package com.jalbetix.safenav.screens;

import com.jalbetix.safenav.R;

public final class MenuItemDefinition {
	public static final int MENU_ENABLE_ALERT = 21;
	public static final int MENU_HELP = 22;
	public static final int MENU_ABOUT = 23;
	public static final int MENU_DEV_OPTIONS = 24;
	public static final int MENU_TURN_OFF_MAP = 25;
	
	public final int menuId;
	public final String menuNameStringText;
	public final int menuIconId;

	public MenuItemDefinition(int menuId, String menuNameStringText, int menuIconId) {
		super();
		this.menuId = menuId;
		this.menuNameStringText = menuNameStringText;
		this.menuIconId = menuIconId;
	}

	/**
	 * Array order is the drawer order; the adapter lists these three entries.
	 */
	public static final MenuItemDefinition[] menu_items = {
			new MenuItemDefinition(MENU_ENABLE_ALERT, "Audio Alert", R.drawable.icon_menu_enable_alert),
			new MenuItemDefinition(MENU_HELP, "Help", R.drawable.icon_menu_help),
			new MenuItemDefinition(MENU_ABOUT, "About", R.drawable.icon_menu_about),
	};

}
