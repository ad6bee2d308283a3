/*
 * Lazily inflates a layout into a full-size view, attaches it to a host container and toggles its
 * visibility, and separately answers whether it belongs to a named navigation state. setHost must
 * be called before the first showView, because showView adds the unparented view to host. teardown
 * only hides the view, so later showView calls reuse it without inflating again. A mirror flag
 * records the visibility these methods set, and isVisible warns when the real view disagrees.
 */
package com.jalbetix.safenav.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalbetix.safenav.utils.L;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseFragment implements IFragment {

	protected View view;                           // I have real view itself

	// views
	protected View viewExNavigation;

	protected Set<String> visibleStates = new HashSet<String>();      // nav for given App State
	protected Set<String> invisibleStates = new HashSet<String>();    // nav for given App State

	/**
	 * When true, visibility per state is decided by invisibleStates instead of visibleStates.
	 */
	protected boolean forceAllVissable = false;
	
	protected ViewGroup host;
	protected Context ctx;
	
	public BaseFragment(Context theCtx, int viewID) {
		ctx = theCtx;
		this.viewID = viewID;
		if (ctx == null)
			L.log("new BaseFragment - (ctx == null)", new Throwable());
	}
	
	protected int viewID;
	protected boolean internalCheckIsVisible;

	@Override
	public void showView() {
		if (view == null)
			createView();
		if (view.getParent() == null)
			host.addView(view);
		view.setVisibility(View.VISIBLE);
		internalCheckIsVisible = true;
	}

	@Override
	public void teardown() {
		if (view != null) {
			view.setVisibility(View.GONE);
			internalCheckIsVisible = false;
		}
	}
	
	@Override
	public void refresh() {
		
	}
	
	@Override
	public void setHost(ViewGroup theHost) {
		host = theHost;
	}

	protected void createView() {
		if (view != null)
			throw new RuntimeException("(view != null) in BaseFragment.createView");
		try {
			// With a null root no layout params are applied, so they are set by hand, and the view
			// starts GONE until showView.
			view = LayoutInflater.from(ctx).inflate(viewID, null);       // inflate doesnt add to parent!
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setVisibility(View.GONE);
		} catch (Throwable x) {
			L.warn("x in BaseFragment.createView", x);
			throw new RuntimeException("x in BaseFragment.createView");
		}
	}

	/**
	 * Returns null until the view has been inflated.
	 */
	protected View findViewById(int id) {
		View res = null;
		if (res == null && view != null)
			res = view.findViewById(id);
		return res;
	}
	
	@Override
	public boolean isVisible() {
		boolean res = false;
		if (view != null) {
			if (view.getVisibility() == View.VISIBLE)
				res = true;
			else
				res = false;
		}
		if (res != internalCheckIsVisible)
			L.warn("(res != internalCheckIsVisible) (" + res + " / " + internalCheckIsVisible + "), this: " + this);
		return res;
	}
	
	@Override
	public boolean isVisible(String navigationStateName) {
		// Example: with the flag off and visibleStates {"map"}, "map" gives true and "list" false;
		// with it on, every state not in invisibleStates gives true.
		return forceAllVissable ? (!invisibleStates.contains(navigationStateName)) : visibleStates.contains(navigationStateName);
	}

}
