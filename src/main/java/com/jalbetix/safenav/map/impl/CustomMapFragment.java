/*
 * Map fragment whose root view is a MapTouchableWrapper around the map's own view, so touches and
 * mode overlays pass through the wrapper first; init and setMapMode only forward to it, so both
 * need onCreateView to have run.
 */
package com.jalbetix.safenav.map.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbetix.safenav.utils.L;
import com.google.android.gms.maps.MapFragment;

public class CustomMapFragment extends MapFragment
{
	public View originalMapView;
	public MapTouchableWrapper wrapperView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		originalMapView = super.onCreateView(inflater, container, savedInstanceState);
		
		//the wrapper layout, used for capturing touch events
		wrapperView = new MapTouchableWrapper(getActivity(),originalMapView);
		
		L.warn("[map fragment] onCreateView");
		
		// Returning the wrapper makes it the view the fragment attaches, with the map inside it.
		return wrapperView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		L.warn("[map fragment] onActivityCreated");
		
	}
	
	void init(MapWrapperImplBase aparent) {
		wrapperView.init(aparent);
	}

	@Override
	public View getView() {
		return wrapperView;
	}
	
	public void setMapMode(final int amapMode) {
		wrapperView.setMapMode(amapMode);
	}
}
