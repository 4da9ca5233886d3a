/*
 * Builds a RecyclerView item decoration that reserves a gap under every child and draws one
 * horizontal line in it. The builder collects the paint, thickness and side insets, and build
 * captures them in the decoration. After build, size and margin changes on the builder no longer
 * reach the decoration.
 */
package biz.obroza.newwind.views.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纵向列表条目下方的分割线
 */
public class DividerBuilder {

    public static class DividerDecorationBuilder {

        private final Context context;
        private Paint paint = new Paint();
        private int size;
        private int marginLeft;
        private int marginRight;

        public DividerDecorationBuilder(Context context) {
            this.context = context;
            paint.setColor(Color.LTGRAY);
            // The default thickness is one density-independent pixel truncated to whole pixels and
            // never below 1, e.g. density 2.0 gives 2 px and 0.75 gives 1.
            size = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        }

        public DividerDecorationBuilder color(@ColorInt int color) {
            paint.setColor(color);
            return this;
        }

        /**
         * 分割线高度
         */
        public DividerDecorationBuilder sizeRes(@DimenRes int sizeRes) {
            size = context.getResources().getDimensionPixelSize(sizeRes);
            return this;
        }

        /**
         * 分割线左右两端的缩进
         */
        public DividerDecorationBuilder marginRes(@DimenRes int leftRes, @DimenRes int rightRes) {
            marginLeft = context.getResources().getDimensionPixelSize(leftRes);
            marginRight = context.getResources().getDimensionPixelSize(rightRes);
            return this;
        }

        /**
         * 用此画笔画线(如虚线)
         */
        public DividerDecorationBuilder paint(Paint paint) {
            // Replaces the whole paint, so a color() set earlier is lost unless this paint already
            // has it; build later sets the stroke width on this paint.
            this.paint = paint;
            return this;
        }

        public RecyclerView.ItemDecoration build() {
            // The paint is captured by reference, so later color() calls on the builder still
            // change the line of a decoration that is already built.
            final Paint paint = this.paint;
            final int size = this.size;
            paint.setStrokeWidth(size);
            final int marginLeft = this.marginLeft;
            final int marginRight = this.marginRight;
            return new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The gap is reserved under every item, the last one included.
                    outRect.set(0, 0, 0, size);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    int left = parent.getPaddingLeft() + marginLeft;
                    int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        View child = parent.getChildAt(i);
                        // Adding half the thickness centres the stroke in the gap, e.g. size 2
                        // draws at bottom+1 and covers bottom to bottom+2; translationY keeps the
                        // line with items that are moving or animating.
                        float y = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                                + child.getTranslationY() + size / 2f;
                        c.drawLine(left, y, right, y, paint);
                    }
                }
            };
        }
    }
}
