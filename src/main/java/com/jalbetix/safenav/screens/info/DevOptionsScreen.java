/*
 * Edits four tuning values held in static DevConstants fields. createView fills the text fields
 * with defaults through reset, and showView then overwrites them with the current DevConstants
 * values. Leaving through the close icon or the back key calls saveDataValues before returning to
 * the home state. Saving parses each field, falls back to a fixed value on unparsable text, and
 * raises ActivityHome.forceDataReload.
 */
package com.jalbetix.safenav.screens.info;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalbetix.safenav.R;
import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.States;
import com.jalbetix.safenav.screens.ActivityHome;
import com.jalbetix.safenav.ui.AbstractBaseFragment;
import com.jalbetix.safenav.utils.DevConstants;
import com.jalbetix.safenav.utils.U;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DevOptionsScreen extends AbstractBaseFragment {
	private EditText editTextNoiseCoeff_1;
	private EditText editTextNoiseCoeff_3;
	private EditText editTextNoiseCoeff_6;
	private EditText editTextRadius;
	
	/**
	 * At most five decimals, so 5e-5 shows as "0.00005" and 1e-4 as "0.0001". The decimal point is
	 * always '.', whatever the device's locale, as Double.parseDouble in saveDataValues reads it.
	 */
	private static DecimalFormat df = new DecimalFormat("#.#####", DecimalFormatSymbols.getInstance(Locale.US));
	
	private ImageView imageViewClose;
	
	private Button buttonReset;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			implonClick(v);			
		}
	};
	
	public DevOptionsScreen(SingletonsHolder theSingletonsHolder) {
		super(theSingletonsHolder, R.layout.screen_dev_options);
		this.visibleStates.add(States.UI_STATE_DEV_OPTIONS);
	}

	@Override
	protected void createView() {
		super.createView();
		
		editTextNoiseCoeff_1 = (EditText)findViewById(R.id.editTextNoiseCoeff_1);
		editTextNoiseCoeff_3 = (EditText)findViewById(R.id.editTextNoiseCoeff_3);
		editTextNoiseCoeff_6 = (EditText)findViewById(R.id.editTextNoiseCoeff_6);
		editTextRadius= (EditText)findViewById(R.id.editTextRadius);
		
		imageViewClose = (ImageView)findViewById(R.id.imageViewClose);		        
		imageViewClose.setOnClickListener(clickListener);
		
		buttonReset = (Button)findViewById(R.id.buttonReset);
		buttonReset.setOnClickListener(clickListener);		
		
		reset();
	}
	
	@Override
	public void showView() {
		super.showView();
		
		ActivityHome.getInstance().setScreenTitle("Dev Options");
		
		// Runs after createView's reset on each show, so the fields show the saved values rather
		// than the defaults.
		loadDataValues();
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
	
	/**
	 * Only fills the text fields; nothing reaches DevConstants until saveDataValues runs on
	 * leaving the screen.
	 */
	public void reset() {
		editTextNoiseCoeff_1.setText("" + df.format(0));
		editTextNoiseCoeff_3.setText("" + df.format(5e-5));
		editTextNoiseCoeff_6.setText("" + df.format(1e-4));
		editTextRadius.setText("" + df.format(80));
	}
	
	public void loadDataValues() {
		editTextNoiseCoeff_1.setText("" + df.format(DevConstants.tmp_NoiseCoeff_1));
		editTextNoiseCoeff_3.setText("" + df.format(DevConstants.tmp_NoiseCoeff_3));
		editTextNoiseCoeff_6.setText("" + df.format(DevConstants.tmp_NoiseCoeff_6));
		editTextRadius.setText("" + df.format(DevConstants.tmp_Radius));
	}
	
	public boolean saveDataValues() {
		// Each coefficient is zeroed before its parse, so empty or non-numeric text saves 0; a
		// failed parse keeps that zero and does not stop the other fields.
		DevConstants.tmp_NoiseCoeff_1 = 0;
		DevConstants.tmp_NoiseCoeff_3 = 0;
		DevConstants.tmp_NoiseCoeff_6 = 0;
		try {
			DevConstants.tmp_NoiseCoeff_1 = Double.parseDouble(editTextNoiseCoeff_1.getText().toString());
		} catch (Throwable t) {
		}
		try {
			DevConstants.tmp_NoiseCoeff_3 = Double.parseDouble(editTextNoiseCoeff_3.getText().toString());
		} catch (Throwable t) {
		}
		try {
			DevConstants.tmp_NoiseCoeff_6 = Double.parseDouble(editTextNoiseCoeff_6.getText().toString());
		} catch (Throwable t) {
		}
		
		// The radius must be an integer from 10 to 80 inclusive; text such as "45.5", an empty
		// field, or values like 5 or 120 all save 80.
		DevConstants.tmp_Radius = 80;
		try {
			DevConstants.tmp_Radius = Integer.parseInt(editTextRadius.getText().toString());
			if (DevConstants.tmp_Radius < 10 || DevConstants.tmp_Radius > 80) {
				DevConstants.tmp_Radius = 80;
			}
		} catch (Throwable t) {
		}
		
		// Set on every save, whether or not any value changed.
		ActivityHome.forceDataReload = true;
		
		return true;
	}
	
	private void implonClick(View v) {
		if (v == imageViewClose) {
			doOnBack();
		}
		else if (v == buttonReset) {
			reset();
		}
	}
	
	private void doOnBack() {
		saveDataValues();
		U.setState(States.UI_STATE_HOME);
	}
}
