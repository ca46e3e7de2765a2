/*
 * Builds a RecyclerView item decoration for linear lists. The builder collects spacing in dp, a
 * colour and whether the last item gets spacing, and build converts the spacing to pixels once.
 * The decoration reserves the gap in getItemOffsets and, when the colour is not 0, paints the same
 * gap in onDraw beneath the items. Both read the orientation from the layout manager on each pass,
 * so a change of orientation needs only a relayout.
 */
package com.obsarex.base.view.custom.xdivider.builder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.util.XPopupUtils;

/** Spacing between the items of a linear list, drawn in a colour unless it is 0. */
public class XLinearBuilder {
    private final Context context;
    /**
     * Stored in dp; the default 0 gives no gap at all.
     */
    private float spacing;
    private boolean showLastLine;
    /**
     * The default 0 (transparent black) turns drawing off in onDraw; the offsets are still
     * applied.
     */
    private int color;

    public XLinearBuilder(Context context) {
        this.context = context;
    }

    /** Space between items, in dp. */
    public XLinearBuilder setSpacing(float spacingDp) {
        this.spacing = spacingDp;
        return this;
    }

    public XLinearBuilder setShowLastLine(boolean showLastLine) {
        this.showLastLine = showLastLine;
        return this;
    }

    public XLinearBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    /** The decoration, following the list's orientation (below items, or right of them when horizontal). */
    public RecyclerView.ItemDecoration build() {
        // The pixel size is fixed here, so setter calls made afterwards affect only decorations
        // built later.
        return new Spacing(XPopupUtils.o(context, spacing), showLastLine, color);
    }

    private static final class Spacing extends RecyclerView.ItemDecoration {
        private final int size;
        private final boolean showLastLine;
        private final Paint paint = new Paint();

        Spacing(int size, boolean showLastLine, int color) {
            this.size = size;
            this.showLastLine = showLastLine;
            paint.setColor(color);
        }

        private boolean hasSpace(View child, RecyclerView parent) {
            int position = parent.getChildAdapterPosition(child);
            // With no adapter the count is 0, so position < -1 fails and only showLastLine lets a
            // bound item get spacing.
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            // Children with no adapter position, such as items being removed, get no gap. With 5
            // items, positions 0 to 3 get spacing and position 4 only when showLastLine is set.
            return position != RecyclerView.NO_POSITION && (showLastLine || position < count - 1);
        }

        private static boolean isHorizontal(RecyclerView parent) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            // Layout managers other than LinearLayoutManager and its subclasses count as vertical.
            return layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.HORIZONTAL;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            if (!hasSpace(view, parent)) {
                return;
            }
            if (isHorizontal(parent)) {
                outRect.right = size;
            } else {
                outRect.bottom = size;
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (paint.getColor() == 0) {
                return;
            }
            boolean horizontal = isHorizontal(parent);
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (!hasSpace(child, parent)) {
                    continue;
                }
                if (horizontal) {
                    // Fills the gap that getItemOffsets reserved: right of the child, over its
                    // full height.
                    canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                } else {
                    // Fills the reserved gap below the child, across its full width.
                    canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                }
            }
        }
    }
}
