// Stand-in for the XPopup popup library's list-pick listener (the library is not served); written
// from its callers in the chat module.
package com.lxj.xpopup.interfaces;

/** Told which row of a list popup was picked. */
public interface OnSelectListener {

    /** Called with the picked row's index and text. */
    void onSelect(int position, String text);
}
