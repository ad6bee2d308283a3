/*
 * Implements the marker and heatmap parts of the map interface on top of the Google Maps fragment
 * held by the base class. Each created marker gets a fresh MapMarker key that is mapped to the
 * library's Marker in the shared markers table, and update and remove look it up there. setPoints
 * discards any current heatmap overlay and, for a non-empty list, builds a new tile provider and
 * overlay, then applies the stored visibility flag.
 */
package com.jalbetix.safenav.map.impl;

import android.graphics.Color;

import com.jalbetix.safenav.map.IMapWrapper;
import com.jalbetix.safenav.map.MapLatLng;
import com.jalbetix.safenav.map.MapMarker;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.L;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.google.maps.android.heatmaps.WeightedLatLng;

import java.util.Collection;

public class MapWrapperImpl extends MapWrapperImplBase implements IMapWrapper
{
	/**
	 * Both stay null until setPoints gets a non-empty list, and are cleared again whenever points
	 * are replaced.
	 */
	private HeatmapTileProvider heatmapTileProvider;
	private TileOverlay heatmapTileOverlay;
	
	/**
	 * Kept even while no overlay exists, so a later setPoints creates the overlay already hidden
	 * or shown.
	 */
	private boolean isHeatMapVisible = true;
	
	public MapWrapperImpl(CustomMapFragment amapFragment) {
		super(amapFragment);
	}

//****Mainly map 'units' manipulations
	
	@Override
	public MapMarker createCenteredMarker(MapLatLng apos, int markerIconResId) {
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(markerIconResId);
		return createCenteredMarkerImpl(apos, markerIcon, 0.5f, 0.5f); //anchor is center of image  
	}
	
	@Override
	public MapMarker createTopMarker(MapLatLng apos, int markerIconResId) {
		BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(markerIconResId);
		return createCenteredMarkerImpl(apos, markerIcon, 0.5f, 1.0f); //anchor is bottom 
	}
	
	/**
	 * If the map is not ready yet the key is returned without an entry in markers, so
	 * updateMarkerPosition and removeMarker will throw for it.
	 */
	private MapMarker createCenteredMarkerImpl(MapLatLng pos, BitmapDescriptor markerIcon, float dx, float dy) {
		MapMarker ret = new MapMarker();
		GoogleMap map = mapFragment.getMap();
		if (map == null) {
			L.warn("(map == null)");
			return ret; //####	
		}
		
		LatLng googleMapGpos = new LatLng(pos.latitude,pos.longitude);

		MarkerOptions options = new MarkerOptions()
		.position(googleMapGpos)
		.anchor(dx,dy)
		.icon(markerIcon);
		
		Marker googleMapMarker = map.addMarker(options);
		// Lookups by key rely on MapMarker's identity equality, so callers must keep and pass this
		// exact instance.
		markers.put(ret, googleMapMarker);
		return ret;
	}
	
	@Override
	public void updateMarkerPosition(MapMarker mapMarker, MapLatLng pos) {
		Marker googleMapMarker  = markers.get(mapMarker);
		
		if (googleMapMarker == null) {
			L.warn("updateMarkerPosition - marker not found");
			// Thrown for a key that was never registered or was already removed.
			throw new RuntimeException("updateMarkerPosition - marker not found"); //####
		}
		
		LatLng googleMapGpos = new LatLng(pos.latitude,pos.longitude);
		googleMapMarker.setPosition(googleMapGpos);
	}
	
	@Override
	public void removeMarker(MapMarker mapMarker) {
		Marker googleMapMarker  = markers.get(mapMarker);
		
		if (googleMapMarker == null) {
			L.warn("removeMarker - marker not found");
			throw new RuntimeException("removeMarker - marker not found"); //####
		}
		
		googleMapMarker.remove();
		// Dropping the entry means a second removeMarker with the same key throws.
		markers.remove(mapMarker);
	}

	@Override
	public void setHeatMapVisible(boolean aisVisible) {
		isHeatMapVisible = aisVisible;
		
		if (heatmapTileOverlay != null)
			heatmapTileOverlay.setVisible(isHeatMapVisible);
	}
	
	@Override
	public boolean isHeatMapVisible() {
		return (isHeatMapVisible);
	}
	
	@Override
	public void setPoints(Collection<WeightedLatLng> pointsList) {
		// Any failure, including a missing map or running out of memory while building the
		// heatmap, is logged and not passed to the caller; if the old overlay was already removed
		// the map is then left with no heatmap.
		try
		{
			System.gc();
			setPointsImpl(pointsList);
			
		} catch (Throwable x) {
			L.warn("x in setPoints",x);
		}
	}
	private void setPointsImpl(Collection<WeightedLatLng> pointsList)
	{
		GoogleMap map = mapFragment.getMap();
		if (map == null) {
			L.warn("(map == null) in setPoints");
			throw new RuntimeException("(map == null) in setPoints"); //####
		}
		
		// Removing the old layer first means an empty list simply clears the heatmap.
		if (heatmapTileOverlay != null) {
			heatmapTileOverlay.remove();
			heatmapTileProvider = null;
			heatmapTileOverlay = null;
		}
		
		if (pointsList.size() > 0)
		{
			int mytst = 4;
			int[] colors;
			float[] stops;
			if (mytst == 1) //testing 'blue' map
			{
				colors = new int[] {
						Color.rgb(0, 0, 100),
						Color.rgb(0, 0, 130), Color.rgb(0, 0, 130),
						Color.rgb(0, 0, 160), Color.rgb(0, 0, 160),
						Color.rgb(0, 0, 190), Color.rgb(0, 0, 190),
						Color.rgb(0, 0, 210), Color.rgb(0, 0, 210),
						Color.rgb(0, 0, 255)
				};
				stops = new float[] { 0.1f,
						0.2f,0.3f,
						0.4f,0.5f,
						0.6f,0.7f,
						0.8f,0.9f,
						1.0f
				};
			}
			else if (mytst == 2) //testing 'rainbow' map
			{
				int shadeOfBlue1 = Color.parseColor("#79c8ff");
				int green = 0xff00ff00;
				int red = 0xffff0000;
				colors = new int[] { shadeOfBlue1,green,red };
				stops = new float[] { 0.33f,0.66f,0.99f };
			}
			else if (mytst == 3) //testing 'light blue' map
			{
				int shadeOfBlue1 = Color.parseColor("#8effff"); //shade color; cyan
				int shadeOfBlue2 = Color.parseColor("#79c8ff"); //shade of blue
				int shadeOfBlue3 = Color.parseColor("#4965ff");
				int shadeOfBlue4 = Color.parseColor("#0000aa");
				colors = new int[] { shadeOfBlue1,shadeOfBlue2,shadeOfBlue2,shadeOfBlue3,shadeOfBlue3,shadeOfBlue4 };
				stops = new float[] { 0.0f, 0.01f,0.2f,0.3f,0.99f,1.0f };
			}
			else
			{
				int shadeOfBlue1 = Color.parseColor("#8effff");
				int shadeOfBlue2 = Color.parseColor("#7adbf3");
				int shadeOfBlue3 = Color.parseColor("#65b6e7");
				int shadeOfBlue4 = Color.parseColor("#5192db");
				int shadeOfBlue5 = Color.parseColor("#3d6dce");
				int shadeOfBlue6 = Color.parseColor("#2949c2");
				int shadeOfBlue7 = Color.parseColor("#1424b6");
				int shadeOfBlue8 = Color.parseColor("#0000aa");
				// Nine colors for nine stops, since the library's Gradient requires equal lengths;
				// repeating shadeOfBlue2 at 0.02 and 0.1 keeps that band flat, and the span from
				// 0.1 to 0.95 shades through the middle blues.
				colors = new int[] {shadeOfBlue1,shadeOfBlue2, shadeOfBlue2, shadeOfBlue3, shadeOfBlue4, shadeOfBlue5, shadeOfBlue6, shadeOfBlue7, shadeOfBlue8};
				stops = new float[] { 0.0f, 0.02f,0.1f, 0.2f,0.4f, 0.6f,0.95f, 0.998f, 1.0f };
			}
			
			Gradient gradient = new Gradient(colors, stops);
		
			//creating
			heatmapTileProvider = new HeatmapTileProvider.Builder()
			.weightedData(pointsList)
			.gradient(gradient)
			.opacity(0.5)
			.build();
			// The builder takes radii of 10 to 50 only; setRadius takes the app's 10 to 80.
			heatmapTileProvider.setRadius(DevConstants.tmp_Radius);
		
			// The stored flag is applied to the new overlay so a hide requested earlier still
			// holds.
			heatmapTileOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(heatmapTileProvider));
			if (heatmapTileOverlay != null) {
				heatmapTileOverlay.setVisible(isHeatMapVisible);
			}
		}
	}
	
	
	

}
