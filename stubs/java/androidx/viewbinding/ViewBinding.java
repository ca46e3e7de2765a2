/*
 * Stand-in for androidx.viewbinding.ViewBinding (published only on Google's Maven repository,
 * which this build does not reach), written from its callers: the generated binding classes
 * implement it and BaseActivity sets its root as the screen's content.
 */
package androidx.viewbinding;

import android.view.View;

/** A view binding: typed fields for the views of one layout. */
public interface ViewBinding {

    /** The outermost view of the bound layout. */
    View getRoot();
}
