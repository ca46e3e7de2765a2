// Stand-in for androidx.viewbinding.ViewBinding (only on Google's Maven repository, which this build does not reach).
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {

    /** The outermost view of the bound layout. */
    View getRoot();
}
