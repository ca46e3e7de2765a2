// Stand-in for the XPopup popup library's list-pick listener (not served).
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {

    void onSelect(int position, String text);
}
