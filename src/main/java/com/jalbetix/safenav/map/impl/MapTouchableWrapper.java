/*
 * Frame layout that holds the map view under a colored cover view and gates touches by the current
 * map mode. In any mode not listed in dispatchTouchEvent each touch is reported to the parent
 * wrapper and then passed on to the map; in the listed modes it is consumed here. setMapMode
 * stores the mode and recolors the cover.
 */
package com.jalbetix.safenav.map.impl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.jalbetix.safenav.map.IMapWrapper;

public class MapTouchableWrapper extends FrameLayout
{
	private View mapView;
	private TouchableWrapperColorView bgView;
	private int mapMode = IMapWrapper.MAP_MODE_USABLE;
	private MapWrapperImplBase parent;
	
    public MapTouchableWrapper(Context context, View amapView) {
        super(context);
        mapView = amapView;
        bgView = new TouchableWrapperColorView(context);
        this.addView(mapView);
        this.addView(bgView);
        syncBgColor();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
    	if ((mapMode == IMapWrapper.MAP_MODE_HIDDEN) || (mapMode == IMapWrapper.MAP_MODE_TEMP_MENU) || (mapMode == IMapWrapper.MAP_MODE_TEMP_DISABLED_STARTUP) ||
        	(mapMode == IMapWrapper.MAP_MODE_DISABLED_TOUCH_SCREEN) || (mapMode == IMapWrapper.MAP_MODE_DISABLED_KEYBOARD))
        {
        	// Returning true without calling super keeps the event from reaching the map.
        	return true; //eats the touch-event
        }
    	else {
	       	// parent must have been set through init before the first touch arrives in a usable
	       	// mode.
	       	parent.onTouchMoveDetected(ev);
	        return super.dispatchTouchEvent(ev);
    	}
    }
    
    void init(MapWrapperImplBase aparent) {
    	parent = aparent;
    }
    
    public void setMapMode(final int amapMode) {
    	mapMode = amapMode;
    	syncBgColor();
    }
    
    private void syncBgColor() {
    	
    	int bgColor;
    	// Opaque white hides the map, 0x80000000 is half-transparent black that dims it, and zero
    	// alpha leaves the map fully visible.
    	if (mapMode == IMapWrapper.MAP_MODE_HIDDEN) bgColor = 0xffffffff;
    	else if (mapMode == IMapWrapper.MAP_MODE_TEMP_MENU) bgColor = 0x80000000;
    	else if (mapMode == IMapWrapper.MAP_MODE_TEMP_DISABLED_STARTUP) bgColor = 0x80000000;
    	else if (mapMode == IMapWrapper.MAP_MODE_DISABLED_KEYBOARD) bgColor = 0x80000000;
    	else if (mapMode == IMapWrapper.MAP_MODE_DISABLED_TOUCH_SCREEN) bgColor = 0x00000000;
    	else bgColor = 0x00000000; //USABLE
    	
    	bgView.setBackgroundColor(bgColor);
    }


}
