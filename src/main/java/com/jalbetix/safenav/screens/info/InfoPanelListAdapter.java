/*
 * Presents a ReportInfo as an expandable list. Each entry of its groups list becomes a group row
 * showing the group's name, icon and crime count. Each crime in that group's list becomes a child
 * row showing its street and outcome. Group and child positions are used directly as indices into
 * these lists, and rows are recycled when the list supplies a view.
 */
package com.jalbetix.safenav.screens.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.data.CrimeBean;
import com.jalbetix.safenav.data.ReportCrimesGroup;
import com.jalbetix.safenav.data.ReportInfo;

public class InfoPanelListAdapter extends BaseExpandableListAdapter{

	private Context context;
	private ReportInfo info;
	public InfoPanelListAdapter(Context ctx,ReportInfo ainfo){
		this.context = ctx;
		this.info = ainfo;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ReportCrimesGroup def = info.groups.get(groupPosition);
		return def.crimes.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the layout is inflated, without a parent, only when
		// no row is supplied.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.zz_menuex_list_child_item, null);
		}
		CrimeBean def = info.groups.get(groupPosition).crimes.get(childPosition);
		
		String locst = def.getLocationStreetName();
		// A null street or outcome is replaced with fixed text, so the row shows a message instead
		// of an empty line.
		if (locst==null){
			locst="No street name available";
		}
		
		String outcomest = def.getOutcomeStatusCategory();
		if (outcomest==null){
			outcomest = "No outcome available";
		}		
		
		TextView textView = (TextView) convertView.findViewById(R.id.listItemTextView);
		textView.setText(locst);

		TextView textView2 = (TextView) convertView.findViewById(R.id.listItemTextView2);
		textView2.setText(outcomest);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		ReportCrimesGroup def = info.groups.get(groupPosition);		
		return def.crimes.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return info.groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return info.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.zz_menuex_list_group_item, null);
		}
		ReportCrimesGroup def = info.groups.get(groupPosition);
		
		TextView textView = (TextView) convertView.findViewById(R.id.listItemTextView);
		textView.setText(def.visualName);

		TextView textView2 = (TextView) convertView.findViewById(R.id.listItemTextView2);
		// The label is the bare count, e.g. a group of 5 crimes shows "5".
		textView2.setText(""+def.crimes.size());				
		ImageView imageView = (ImageView) convertView.findViewById(R.id.listItemImageView);
		imageView.setImageResource(def.iconId);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, which lets the fragment's child-click listener receive taps
		// on crime rows.
		return true;
	}

}
