/*
 * Lets the user type an address and move the map to it while the UI is in the search state. A tap
 * on the search icon or the keyboard's Go action runs handleSearchRequest. That method either
 * warns about an empty query or hands the trimmed text to an asynchronous address search. The task
 * reports back through the callback field: errors show an OK dialog, no match shows a toast, and a
 * match returns home and moves the map to the found position. Back, and touches on the free screen
 * area, hide the keyboard and return home.
 */
package com.jalbetix.safenav.screens.info;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.LocalSearchResult;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.dialogs.DialogType;
import com.jalbetix.safenav.map.MapLatLng;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.tasks.IFinishTaskCallback;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.L;
import com.jalbetix.safenav.utils.U;

public class SearchPanelFragment extends AbstractBaseFragment {
	public SearchPanelFragment(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_search);
		visibleStates.add(States.UI_STATE_SEARCH);
	}

	@Override
	protected void createView() {
		super.createView();
		
		// Touches on the empty area around the search box dismiss the panel.
		findViewById(R.id.panelFreeScreenSpace).setOnTouchListener(touchListener);
		
		imageViewSearch = (ImageView) findViewById(R.id.imageViewSearch);
		imageViewSearch.setOnClickListener(clickListener);
		
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
								        @Override
								        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								            // Only the Go action starts a search; returning false
								            // for any other action leaves it to the editor's
								            // default handling.
								            if (actionId == EditorInfo.IME_ACTION_GO) {
								                return handleSearchRequest();
								            }
								            return false;
								        }
		});			

	}

	@Override
	public void showView() {
		super.showView();
		ActivityHome.getInstance().setScreenTitle("Search");
		// The field is cleared on every show, so an earlier query does not carry over.
		editTextSearch.setText("");
	}
	@Override
	public void teardown() {
		super.teardown();
		ActivityHome.getInstance().setScreenTitle(null);
	}
	
	@Override
	public void onHardwareBackKey() {
		doOnBack();
	}
	
	private EditText editTextSearch;
    
    private ImageView imageViewSearch;
 
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			implonClick(v);
		}
	};
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return implonTouch(v, event);
		}
	};
    
	private void implonClick(View v){
		if (v==imageViewSearch){
			handleSearchRequest();
		} 
	}
	private boolean implonTouch(View v,MotionEvent event){
		if (isVisible()){
			doOnBack();
		}		
		// The touch is consumed in every case, even when the fragment is not visible.
		return true;
	}
    private void doOnBack(){
    	U.hideKeyboard();
		U.setState(States.UI_STATE_HOME);
    }
    
    /**
     * Whitespace-only input counts as empty, so "   " gets the prompt and starts no task. Returns
     * true in both branches, which tells the editor listener that the Go action was handled.
     */
    protected boolean handleSearchRequest(){
    	String query = editTextSearch.getText().toString();
    	query = query.trim();
    	if (query.length()==0){
    		Toast.makeText(singletonsHolder.activity, "Please enter address", Toast.LENGTH_LONG).show();
    	} else {
        	U.hideKeyboard();
        	singletonsHolder.tasksHelper.search_by_address(singletonsHolder, search_by_address_taskCallback, query);    		
    	}
    	return true;
    }
    
    
	IFinishTaskCallback<LocalSearchResult> search_by_address_taskCallback = new IFinishTaskCallback<LocalSearchResult>() {
		@Override
		public void onError(Object taskId, Throwable x) {
			search_by_address_implonTaskCallbackError(x);
		}
		@Override
		public void onComplete(Object taskId, LocalSearchResult value) {
			search_by_address_implonTaskCallbackComplete(value);
		}
	};
    private void search_by_address_implonTaskCallbackError(Throwable x){
    	L.warn(" ** search_by_address_implonTaskCallbackError",x);
    	singletonsHolder.dialogManager.showDialog(singletonsHolder, null, DialogType.TYPE_OK, x);
    }
    
    private void search_by_address_implonTaskCallbackComplete(LocalSearchResult value){
    	L.warn(" ** search_by_address_implonTaskCallbackComplete - value: "+value);
    	// A zero resultsCount is the only no-match check; otherwise latitude, longitude and
    	// humanAddress are used directly.
    	if (value.resultsCount==0){
    		Toast.makeText(singletonsHolder.activity, "No results found", Toast.LENGTH_LONG).show();	    		
    	} else {
			// The state goes home before the map moves, so the search panel is already hidden when
			// the animation starts.
			U.setState(States.UI_STATE_HOME);
    		MapLatLng searchPos = new MapLatLng(value.latitude, value.longitude);
    		singletonsHolder.mapWrapper.animateTo(searchPos, 17, false);
    		Toast.makeText(singletonsHolder.activity, "Found: "+value.humanAddress, Toast.LENGTH_LONG).show();	    		
    	}
    }
}
