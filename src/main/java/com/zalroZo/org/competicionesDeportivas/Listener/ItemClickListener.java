/*
 * Callback receiving the clicked view and whether the press was long.
 */
package com.zalroZo.org.competicionesDeportivas.Listener;

import android.view.View;

public interface ItemClickListener {
	void onClick(View view, boolean isLongClick);


}
