/*
 * Holds one child-area row; a tap posts a ChildEvent carrying the bound child's id on the default
 * EventBus, which CitySelectFragment handles in childClick.
 */
package biz.obroza.newwind.ui.city.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import biz.obroza.newwind.R;
import biz.obroza.newwind.model.event.home.ChildEvent;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;

import org.greenrobot.eventbus.EventBus;

public class CityChildViewHolder extends ChildViewHolder<CityChild> {

    TextView text;

    public CityChildViewHolder(@NonNull View itemView) {
        super(itemView);

        text = (TextView) itemView.findViewById(R.id.childText);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not in the constructor, because the holder is created before
                // any child is bound and can be rebound to other children.
                CityChild itemInfo = getChild();
                EventBus.getDefault().post(new ChildEvent(itemInfo.id));
            }
        });
    }

    public void bind(String value){
        // A null name clears the text, so a recycled holder does not keep the previous name.
        if (value != null) {
            text.setText(value);
        } else {
            text.setText("");
        }
    }
}
