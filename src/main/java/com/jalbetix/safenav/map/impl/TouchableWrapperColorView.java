/*
 * Plain View subclass that adds only its parent's Context constructor.
 */
package com.jalbetix.safenav.map.impl;

import android.content.Context;
import android.view.View;

class TouchableWrapperColorView extends View {
    public TouchableWrapperColorView(final Context context) {
        super(context);
    }
}
