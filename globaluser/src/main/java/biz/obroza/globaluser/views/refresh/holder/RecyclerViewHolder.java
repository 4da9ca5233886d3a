/*
 * A SuperViewHolder that keeps its row view as convertView, which BaseRecyclerAdapter wires clicks
 * on; getView looks up child views by id.
 */
package biz.obroza.globaluser.views.refresh.holder;

import android.view.View;

import org.byteam.superadapter.SuperViewHolder;

/**
 * 列表的一行, 按 id 查找和设置行内的视图
 */
public class RecyclerViewHolder extends SuperViewHolder {
    public final View convertView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        convertView = itemView;
    }

    public View getView(int viewId) {
        return findViewById(viewId);
    }
}
