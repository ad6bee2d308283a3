/*
 * Drawer menu adapter over the static MenuItemDefinition.menu_items, copied once at construction.
 * getView fills each row's icon and label, relabels the heat-map toggle from isHeatMapVisible, and
 * shows the extra switch views only for the alert item.
 */
package com.jalbetix.safenav.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetix.safenav.R;

import java.util.ArrayList;
import java.util.List;

class CommonMenuAdapter extends BaseAdapter {
	private List<MenuItemDefinition> items = new ArrayList<MenuItemDefinition>();

	private Context ctx;
	
	/**
	 * Starts true; setHeatMapVisible updates it and calls notifyDataSetChanged so the toggle label
	 * is redrawn.
	 */
	private boolean isHeatMapVisible = true;
	

	public CommonMenuAdapter(Context ctx) {
		this.ctx = ctx;

		loadItems();
	}

	private void loadItems() {
		int len = MenuItemDefinition.menu_items.length;
		for (int j=0; j<len; j++) {
			items.add(MenuItemDefinition.menu_items[j]);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	} 

	@Override
	public MenuItemDefinition getItem(int index) {
		return items.get(index);
	}
	
	public MenuItemDefinition getItemX(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Positions double as ids, since the list never changes after loading.
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View theView = convertView;
		// Reuses a recycled row when one is given and inflates only when none is.
		if(convertView == null) {
			// create view
			theView  = LayoutInflater.from(ctx).inflate(R.layout.common_drawer_menu_list_item, null);
		}
		MenuItemDefinition item = items.get(position);
		
		TextView listItemTextView = (TextView) theView.findViewById(R.id.listItemTextView);
		ImageView listItemImageView = (ImageView) theView.findViewById(R.id.listItemImageView);
		ImageView listItemSwitchOff = (ImageView) theView.findViewById(R.id.listItemSwitchOff);
		TextView listItemTextView2 = (TextView) theView.findViewById(R.id.listItemTextView2);
		

		listItemImageView.setImageResource(item.menuIconId);
		String text = item.menuNameStringText;
		// The toggle's label comes from the visibility flag, not from its definition.
		if (item.menuId == MenuItemDefinition.MENU_TURN_OFF_MAP) {
			if (isHeatMapVisible) {
				text = "Turn Off Heat Map";
			} else {
				text = "Turn On Heat Map";
			}
		}
		listItemTextView.setText(text);

		// Every row sets both visibilities, so a recycled alert row does not keep its switch
		// views.
		if (item.menuId == MenuItemDefinition.MENU_ENABLE_ALERT) {
			listItemSwitchOff.setVisibility(View.VISIBLE);
			listItemTextView2.setVisibility(View.VISIBLE);
		}
		else {
			listItemSwitchOff.setVisibility(View.GONE);
			listItemTextView2.setVisibility(View.GONE);
		}
		
		return theView;
	}

	public void setHeatMapVisible(boolean isVisible) {
		isHeatMapVisible = isVisible;
		notifyDataSetChanged();
	}
	
	
}
