/*
 * Fragment base that keeps the shared holder and its model for subclasses, and claims hardware
 * keys while doing nothing on back.
 */
package com.jalbetix.safenav.ui;

import com.jalbetix.safenav.SingletonsHolder;
import com.jalbetix.safenav.data.Model;

public abstract class AbstractBaseFragment extends BaseFragment implements IKeyConsumerFragment {
	
	protected Model model;
	protected SingletonsHolder singletonsHolder;
	
	/**
	 * The holder's activity serves as the context.
	 */
	public AbstractBaseFragment(SingletonsHolder holder, int viewID) {
		super(holder.activity, viewID);
		singletonsHolder = holder;
		model = singletonsHolder.model;
	}

	@Override
	public boolean consumeHardwareKeys() {
		return true;
	}
	
	@Override
	public void onHardwareBackKey() {
		// nothing
	}

}
