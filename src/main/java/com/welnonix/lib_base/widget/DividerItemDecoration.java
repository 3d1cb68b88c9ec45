/*
 * Draws a divider after every RecyclerView item in a vertical or horizontal list. getItemOffsets
 * reserves dividerSize pixels below or to the right of each item, the last one included, and
 * onDraw paints the divider drawable into that gap beneath the item views. The divider comes from
 * the theme's listDivider attribute or from a given drawable resource.
 */
package com.welnonix.lib_base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read by the two-argument constructor; if the theme doesn't define it the
     * drawable is null, and drawing skips it.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private int orientation;
    /**
     * Gap size in pixels; it stays 2 unless a drawable resource is given, even when the theme
     * drawable is larger.
     */
    private int dividerSize = 2;
    private Drawable divider;
    private Paint paint;

    /**
     * @param context     上下文
     * @param orientation {@link LinearLayout#VERTICAL}垂直
     *                    {@link LinearLayout#HORIZONTAL}水平
     */
    public DividerItemDecoration(Context context, int orientation) {
        // Only LinearLayout.VERTICAL and HORIZONTAL are accepted, and any other value throws
        // before anything is read.
        if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        final TypedArray array = context.obtainStyledAttributes(ATTRS);
        divider = array.getDrawable(0);
        array.recycle();
    }

    /**
     * The two-argument constructor runs first, so the theme drawable is loaded and then replaced.
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this(context, orientation);
        divider = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
        // Horizontal lists take the drawable's intrinsic width, vertical ones its intrinsic height; a drawable
        // with no intrinsic size gives -1 here.
        dividerSize = orientation == LinearLayout.HORIZONTAL
                ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                  RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation == LinearLayout.VERTICAL) {
            // The space goes after the item only, so the first item has no gap above it.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // onDraw runs before the children are drawn, so the item views paint over any overlap.
        super.onDraw(c, parent, state);
        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * 给recyclerview的Item加上分割线Y轴
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        // The divider spans the list's width inside its padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts after the item's bottom margin, which is where the reserved offset
            // begins. Example: bottom 300, margin 8 and dividerSize 2 give a strip from 308 to
            // 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

        }
    }

    /**
     * 给recyclerview的Item加上分割线,X轴
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Mirrors the vertical case: the full padded height, and a strip of dividerSize starting
        // at the child's right edge plus its right margin.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }
}
