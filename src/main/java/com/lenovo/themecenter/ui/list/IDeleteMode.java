/*
 * Contract for lists that toggle delete mode, select all, delete and count.
 */
package com.lenovo.themecenter.ui.list;

public interface IDeleteMode {
	 public void setDeleteMode(boolean mode);
	 public void setAllSelected(boolean selected);
	 public void doDelete();
	 public int getDelCnt();
}
