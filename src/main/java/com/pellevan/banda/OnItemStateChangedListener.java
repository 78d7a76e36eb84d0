/*
 * Callback for an adapter item at a position being enabled or disabled.
 */
package com.pellevan.banda;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemStateChangedListener {
	public abstract void OnItemStateChanged(AdapterView<?> parent, View view,
			int position, boolean enabled);
}
