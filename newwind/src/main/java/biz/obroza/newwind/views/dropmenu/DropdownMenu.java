/*
 * Wraps a white, full-width TagFlowLayout in a FrameLayout that starts hidden. The listener,
 * adapter and selection calls pass straight to the tag layout, and visibility alone decides
 * isShowing.
 */
package biz.obroza.newwind.views.dropmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import biz.obroza.newwind.R;
import biz.obroza.newwind.views.tagflow.TagAdapter;
import biz.obroza.newwind.views.tagflow.TagFlowLayout;

/**
 * 下拉的标签选择菜单, 收起时不显示
 */
public class DropdownMenu extends FrameLayout {

    private final TagFlowLayout tagFlowLayout;

    public DropdownMenu(Context context) {
        this(context, null);
    }

    public DropdownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagFlowLayout = new TagFlowLayout(context);
        tagFlowLayout.setBackgroundColor(Color.WHITE);
        addView(tagFlowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts GONE, so isShowing stays false until openMenu is called.
        setVisibility(GONE);
    }

    public void setOnTagClickListener(TagFlowLayout.OnTagClickListener listener) {
        tagFlowLayout.setOnTagClickListener(listener);
    }

    public void setAdapter(TagAdapter adapter) {
        tagFlowLayout.setAdapter(adapter);
    }

    /**
     * 选中第 position 个标签
     */
    public void setCurrentItem(int position) {
        tagFlowLayout.setSelectedItem(position);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void openMenu() {
        // Visibility is set before the in-animation starts so that the view is visible while it
        // plays.
        setVisibility(VISIBLE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
    }

    public void closeMenu() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
        // Visibility becomes GONE right after the out-animation starts, so isShowing turns false
        // at once.
        setVisibility(GONE);
    }
}
