package biz.obroza.newwind.ui.city.adapter;

import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import biz.obroza.newwind.R;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

/**
 * Parent row with an arrow that shows its expanded state.
 */
public class CityParentViewHolder extends ParentViewHolder {

    private static final float INITIAL_POSITION = 0.0f;
    private static final float ROTATED_POSITION = 90f;
    private static final float PIVOT_VALUE = 0.5f;
    private static final long DEFAULT_ROTATE_DURATION_MS = 200;

    /**
     * Rotation APIs are used only from Honeycomb up; below that the arrow stays static.
     */
    private static final boolean HONEYCOMB_AND_ABOVE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    ImageView icon;
    TextView text;

    public CityParentViewHolder(@NonNull View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.expandIcon);
        text = (TextView) itemView.findViewById(R.id.parentText);

        // The library's own row-click toggle is turned off below, so this listener alone expands
        // or collapses.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExpanded()){
                    collapseView();
                }else {
                    expandView();
                }
            }
        });
    }

    public void bind(String value){
        if (value != null) {
            text.setText(value);
        } else {
            text.setText("");
        }
    }


    @Override
    public boolean shouldItemViewClickToggleExpansion() {
        return false;
    }

    /**
     * Called when the parent view holder expands or collapses.
     *
     * @param expanded {@code true} if the view holder expanded, {@code false} if the view holder
     * contracted.
     */
    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);

        if (HONEYCOMB_AND_ABOVE) {
            // Animates to 0 degrees about the icon centre, from -90 when expanding and from 90
            // when collapsing. With fill-after, the arrow ends 200 ms later at 0 degrees on top of
            // the rotation set in setExpanded.
            RotateAnimation rotateAnimation = new RotateAnimation(
                    isExpanded() ? -ROTATED_POSITION : ROTATED_POSITION,
                    INITIAL_POSITION,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE,
                    RotateAnimation.RELATIVE_TO_SELF, PIVOT_VALUE);

            rotateAnimation.setDuration(DEFAULT_ROTATE_DURATION_MS);
            rotateAnimation.setFillAfter(true);
            icon.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (HONEYCOMB_AND_ABOVE) {
            // Sets the resting angle directly, so state restored after rebinding shows correctly
            // without any animation.
            if (expanded) {
                icon.setRotation(ROTATED_POSITION);
            } else {
                icon.setRotation(INITIAL_POSITION);
            }
        }
    }
}
