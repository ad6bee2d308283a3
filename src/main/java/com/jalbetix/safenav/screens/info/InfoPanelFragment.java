/*
 * Shows the crimes near a map tap as an expandable list while the UI is in the area-details state.
 * Each time the panel is shown, syncInfo reads the tapped bounds, the tap position and the crime
 * data from the model. It narrows them to one cell of a 4 by 3 grid and stores the resulting
 * ReportInfo, which the list adapter built right after it then displays. Tapping a crime places a
 * single pin on the map, and teardown removes that pin, drops the report and undoes the shading
 * the panel applied to the home grid. Close, back and any touch on the surrounding screen return
 * to the home state.
 */
package com.jalbetix.safenav.screens.info;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.CrimeBean;
import com.jalbetix.safenav.data.CrimeLocationBean;
import com.jalbetix.safenav.data.LatLongRect;
import com.jalbetix.safenav.data.LocalCrimes;
import com.jalbetix.safenav.data.ReportInfo;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.map.MapLatLng;
import com.jalbetix.safenav.map.MapMarker;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;

import java.util.ArrayList;

public class InfoPanelFragment extends AbstractBaseFragment {

	public InfoPanelFragment(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_info_panel);
		visibleStates.add(States.UI_STATE_AREA_DETAILS);
	}

	@Override
	protected void createView() {
		super.createView();
		
		imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
		imageViewAlertSwitch = (ImageView) findViewById(R.id.imageViewAlertSwitch);
		
		imageViewClose.setOnClickListener(clickListener);
		imageViewAlertSwitch.setOnClickListener(clickListener);

		this.panelNoData = findViewById(R.id.panelNoData);
		this.textViewInfoPanelTitle2 = (TextView) findViewById(R.id.textViewInfoPanelTitle2);
		
		expandableListViewMenu = (ExpandableListView) findViewById(R.id.expandableListViewMenu);
		expandableListViewMenu.setOnChildClickListener(onChildClickListener);
		expandableListViewMenu.setOnGroupClickListener(onGroupClickListener);		
		expandableListViewMenu.setOnGroupExpandListener(groupExpandListener);		

		// The whole-screen panel's touch listener sends the UI home, so touches that reach it act
		// as a dismiss.
		findViewById(R.id.panelWholeScreen).setOnTouchListener(touchListener);
	}

	@Override
	public void showView() {
		super.showView();
		ActivityHome.getInstance().setScreenTitle("Area Info");
		// syncInfo must run before the adapter is built, because it is what sets reportInfo, and
		// the adapter reads its groups from that report.
		syncInfo();
		this.expandableListAdapter = new InfoPanelListAdapter(singletonsHolder.activity, reportInfo);
		expandableListViewMenu.setAdapter(expandableListAdapter);	
		// With no groups the list is hidden and the no-data panel is shown instead; the two views
		// are always toggled as a pair.
		if (expandableListAdapter.getGroupCount() == 0){
			panelNoData.setVisibility(View.VISIBLE);
			expandableListViewMenu.setVisibility(View.GONE);
		} else {
			panelNoData.setVisibility(View.GONE);
			expandableListViewMenu.setVisibility(View.VISIBLE);
		}
		// Shades the grid cells tagged as unfocused while the panel is up; teardown runs the same
		// walk with false to clear that shading.
		adjustFocusedCellColor(ActivityHome.getInstance().findViewById(R.id.panelGridAll), true);
	}
	@Override
	public void teardown() {
		super.teardown();
		ActivityHome.getInstance().setScreenTitle(null);
		// The pin must be removed here, otherwise the last chosen crime stays marked on the map
		// after the panel is left.
		deleteLocalMarkers();
		reportInfo = null;
		adjustFocusedCellColor(ActivityHome.getInstance().findViewById(R.id.panelGridAll), false);
	}
	
	@Override
	public void onHardwareBackKey() {
		doOnBack();
	}
	
	//private fields      
	private 		ReportInfo 			reportInfo;
	
    private InfoPanelListAdapter expandableListAdapter;
	private TextView textViewInfoPanelTitle2;
	private View panelNoData;
    /**
     * Pins this panel added to the map, or null when none are shown; createLocalTopMarker keeps at
     * most one entry.
     */
    private ArrayList<MapMarker> markers;
    
    /**
     * Group position of the most recently expanded group, or -1 before any expansion; used to keep
     * only one group open at a time.
     */
    private int lastExpandedPosition = -1;
    private ImageView 			imageViewClose;
    private ImageView imageViewAlertSwitch;

    private ExpandableListView expandableListViewMenu;
    
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return implonTouch(v, event);
		}
	};

    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			implonClick(v);
		}
	};

	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			return implonGroupClick(parent,v,groupPosition,id);
		}
	};

	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			implonGroupExpand(groupPosition);
		}
	};
	
	private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			return implonChildClick(parent,v,groupPosition,childPosition,id);
		}
	};
    
    private void doOnBack(){
		U.setState(States.UI_STATE_HOME);
    }
    
    /**
     * Removes each stored pin from the map, then nulls the list so that a second call does
     * nothing.
     */
    private void deleteLocalMarkers(){
    	if (markers!=null){
			for(int i=0;i<markers.size();i++){
				MapMarker marker = markers.get(i);
				singletonsHolder.mapWrapper.removeMarker(marker);
			}
    		markers = null;
    	}
    }
    /**
     * Clears any earlier pin first, so only the most recently tapped crime is marked, at the
     * crime's stored latitude and longitude.
     */
    private void createLocalTopMarker(CrimeBean crime){
		deleteLocalMarkers();
        markers = new ArrayList<MapMarker>();
        CrimeLocationBean loc = crime.location;
        
		MapMarker marker = singletonsHolder.mapWrapper.createTopMarker(
				new MapLatLng(loc.latitude, loc.longitude),
				R.drawable.location_pin_black);
        
        markers.add(marker);			

    }
    private void syncInfo(){
		LocalCrimes data = model.getMapClickCrimesData();
		
		LatLongRect 	bounds = model.getMapClickBounds();
		MapLatLng 		click = model.getMapClickPos();
		
		// split the clicked area into a 4x3 grid and find the cell containing the click
		double diffx,diffy;
		int indexx=-1,indexy=-1;
		diffx = (bounds.latitudeTopRight-bounds.latitudeBottomLeft)/4.0;
		diffy = (bounds.longitudeTopRight-bounds.longitudeBottomLeft)/3.0;
		
		// For example, latitude bounds 51.0 to 51.4 give diffx 0.1, so a tap at 51.25 matches step
		// 2 (51.2 to 51.3). A tap exactly on a shared edge takes the lower step because the loop
		// stops at the first match. A tap outside the span logs a warning and falls back to step
		// 0, and the longitude loop below does the same with 3 steps.
		for(int i=0;i<4;i++){
			if (click.latitude>=bounds.latitudeBottomLeft+i*diffx &&
				click.latitude<=bounds.latitudeBottomLeft+(i+1)*diffx){
				indexx = i;
				break;
			}
		}
		if (indexx==-1){
			L.warn("(indexx == -1) ["+click.latitude+" vs ["+bounds.latitudeBottomLeft+" / "+bounds.latitudeTopRight+" / "+diffx+"]");
			indexx = 0;
		}
		for(int i=0;i<3;i++){
			if (click.longitude>=bounds.longitudeBottomLeft+i*diffy &&
					click.longitude<=bounds.longitudeBottomLeft+(i+1)*diffy){
				indexy = i;
				break;
			}
		}
		if (indexy==-1){
			L.warn("(indexy == -1) ["+click.longitude+" vs ["+bounds.longitudeBottomLeft+" / "+bounds.longitudeTopRight+" / "+diffy+"]");
			indexy = 0;
		}		
		
		// The cell's edges are rebuilt from the chosen indices, so a fallback index of 0 yields
		// the first cell even when the tap lay outside it.
		LatLongRect subrect = new LatLongRect(bounds.latitudeBottomLeft+(indexx+1)*diffx,
											  bounds.longitudeBottomLeft+(indexy+1)*diffy,
											  bounds.latitudeBottomLeft+(indexx)*diffx,
											  bounds.longitudeBottomLeft+(indexy)*diffy);
		// Only crimes inside that cell feed the report, while the title uses the month of the full
		// data set.
		LocalCrimes stats = LocalCrimes.extractSubstats(data, subrect);
		this.textViewInfoPanelTitle2.setText("Crimes in this area - "+data.month);
		this.reportInfo = new ReportInfo(stats);
		// The map moves to the cell's bottom-left latitude and the middle of its longitude range,
		// not to the exact tap position.
		MapLatLng clickPos = new MapLatLng(subrect.latitudeBottomLeft,(subrect.longitudeTopRight+subrect.longitudeBottomLeft)/2);
		singletonsHolder.mapWrapper.animateTo(clickPos, 17, false);
		
		

    }
    
	private void implonClick(View v){
		if (v==imageViewClose){
			doOnBack();
		} else if (v==imageViewAlertSwitch){
			U.setState(States.UI_STATE_ALERT_ON);
		} 
	}
	
	/**
	 * Returns true in every case, consuming the touch; when the fragment is not visible it does
	 * nothing else.
	 */
	private boolean implonTouch(View v, MotionEvent event) {
		if (isVisible()){
			doOnBack();
		}
		return true;
	}	
	
    private void implonItemClick(AdapterView<?> parent, View view, int position, long id){
    }
    
    private void implonGroupExpand(int groupPosition){
    	  // Expanding group 3 while group 1 is open collapses group 1 and records 3. Re-expanding
    	  // the recorded group collapses nothing.
    	  if ((lastExpandedPosition != -1) && (groupPosition != lastExpandedPosition)) {
              expandableListViewMenu.collapseGroup(lastExpandedPosition);
          }
          lastExpandedPosition = groupPosition;
    }
    
    private boolean implonChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id){
    	v.setSelected(true);
    	// Children are CrimeBean objects from the adapter's current report, so this relies on the
    	// adapter that showView built.
    	CrimeBean crime = (CrimeBean)expandableListAdapter.getChild(groupPosition,childPosition);
    	createLocalTopMarker(crime);
    	return true;
    }
    
    private boolean implonGroupClick(ExpandableListView parent, View v, int groupPosition, long id){
    	// Returning false leaves expand and collapse to the list's default group-click handling,
    	// which in turn fires the expand listener.
    	return false;
    }
    
    /**
     * Walks the view tree depth-first and never colours a ViewGroup itself, only the leaves below
     * it. Leaves tagged "unfocused_cell" get a semi-transparent black background in focus mode and
     * a transparent one otherwise. Leaves tagged "focused_cell" end up transparent in both modes,
     * and untagged leaves are left untouched.
     */
    public static void adjustFocusedCellColor(View v, boolean isFocusMode){
    	if (v instanceof ViewGroup){
    		ViewGroup vg = (ViewGroup) v;
    		int count = vg.getChildCount();
    		for(int i=0;i<count;i++){
    			adjustFocusedCellColor(vg.getChildAt(i), isFocusMode);
    		}
    		return;
    	} 
    	Object tag = v.getTag();
    	boolean is_focused_cell = "focused_cell".equals(tag);
    	boolean is_unfocused_cell = "unfocused_cell".equals(tag);
    	if (!is_unfocused_cell && !is_focused_cell){
    		return;
    	}
		
		if (is_focused_cell){
			if (isFocusMode){
				v.setBackgroundColor(Color.parseColor("#00000000"));
			} else {
				v.setBackgroundColor(Color.parseColor("#00000000"));
			}
			return;
		} 
		if (isFocusMode){
			v.setBackgroundColor(Color.parseColor("#80000000"));
		} else {
			v.setBackgroundColor(Color.parseColor("#00000000"));
		}
    }
    
}
