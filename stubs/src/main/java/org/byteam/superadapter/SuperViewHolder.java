// Stand-in for SuperAdapter's org.byteam.superadapter.SuperViewHolder (not served by any registry here):
// a RecyclerView holder of one row, with lookups and setters for the views inside it by id.
package org.byteam.superadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SuperViewHolder extends RecyclerView.ViewHolder {

    public SuperViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        // This stub searches the row's views on every call, while SuperAdapter's holder caches
        // each view it finds by id.
        return (T) itemView.findViewById(viewId);
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);
        view.setText(text);
    }

    public void setImageResource(int viewId, int imageResId) {
        ImageView view = findViewById(viewId);
        view.setImageResource(imageResId);
    }

    public void setBackgroundResource(int viewId, int backgroundResId) {
        findViewById(viewId).setBackgroundResource(backgroundResId);
    }

    public void setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    public void setOnTouchListener(int viewId, View.OnTouchListener listener) {
        findViewById(viewId).setOnTouchListener(listener);
    }
}
