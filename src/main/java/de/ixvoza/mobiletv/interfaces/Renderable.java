/*
 * Contract for a list row that supplies its own view, view type and enabled state.
 */
package de.ixvoza.mobiletv.interfaces;

import android.view.View;
import android.view.ViewGroup;

public interface Renderable {
	View getView(int position, View convertView, ViewGroup parent);
	int getViewType();
	boolean isEnabled();
}
