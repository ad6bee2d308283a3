/*
 * Shows help text loaded from a string resource and rendered as HTML. The close icon and the back
 * key both return to the home state through doOnBack. The title is set to "Help" on show and
 * cleared on teardown.
 */
package com.jalbetix.safenav.screens.info;

import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.U;

public class HelpScreen extends AbstractBaseFragment {
	private ImageView imageViewClose;
	private TextView textViewHelp;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			implonClick(v);			
		}
	};
	
	public HelpScreen(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_help);
		this.visibleStates.add(States.UI_STATE_HELP);
	}

	@Override
	protected void createView() {
		super.createView();
		
		textViewHelp = (TextView)findViewById(R.id.textViewHelp);
		
		// Set once when the view is created, not again on each show.
		textViewHelp.setText(getStringByID(R.string.help_screen_content));
		
		imageViewClose = (ImageView)findViewById(R.id.imageViewClose);		        
		imageViewClose.setOnClickListener(clickListener);	
	}
	
	@Override
	public void showView() {
		super.showView();
		
		ActivityHome.getInstance().setScreenTitle("Help");
	}
	
	@Override
	public void teardown() {
		super.teardown();
		
		ActivityHome.getInstance().setScreenTitle(null);
	}

	@Override
	public void onHardwareBackKey() {
		doOnBack(); // implement specific screen behavior
	}
		
	private void implonClick(View v) {
		if (v == imageViewClose) {
			doOnBack();
		}
	}
	
	private void doOnBack() {
		U.setState(States.UI_STATE_HOME);
	}
	
	/**
	 * Returns null for an id of zero or below without touching resources; otherwise the string is
	 * run through Html.fromHtml, so its tags become styled spans in the TextView.
	 */
	public Spanned getStringByID(int id) {
		Spanned res = null;
		if (id > 0) {
	    	String text = ctx.getString(id);
	        res = Html.fromHtml(text); 
		}
        
        return res;
	}
}
