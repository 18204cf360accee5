/*
 * Callback fired when a list enters or leaves delete mode.
 */
package com.lenovo.themecenter.ui.list;

public interface OnDeleteModeChangeListener {
	void onDeleteModeChange(boolean isInDeleteMode);
}
