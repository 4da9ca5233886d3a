/*
 * Adapts a list of CityParent objects to the expandable list library, which flattens each expanded
 * parent and its getChildList entries into rows. Parent and child rows are inflated from separate
 * layouts into their own holders, and both binds set only the area name. The fragment fetches
 * children after a parent expands and notifies this adapter of the inserted range.
 */
package biz.obroza.newwind.ui.city.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import biz.obroza.newwind.R;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;

import java.util.List;

public class CityExpandableRecyclerAdapter
        extends ExpandableRecyclerAdapter<CityParent, CityChild, CityParentViewHolder, CityChildViewHolder> {

    private LayoutInflater mInflater;

    /**
     * data must be non-null; the fragment passes parents that each already have an empty, non-null
     * child list.
     */
    public CityExpandableRecyclerAdapter(Context context, @NonNull List<CityParent> data) {
        super(data);
        mInflater = LayoutInflater.from(context);
    }
    @NonNull
    @Override
    public CityParentViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        // Inflated without attaching, because the RecyclerView attaches row views itself.
        View view = mInflater.inflate(R.layout.city_select_parent_item, parentViewGroup, false);
        return new CityParentViewHolder(view);
    }

    @NonNull
    @Override
    public CityChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.city_select_child_item, childViewGroup, false);
        return new CityChildViewHolder(view);
    }

    @Override
    public void onBindParentViewHolder(@NonNull CityParentViewHolder parentViewHolder, int parentPosition, @NonNull CityParent parent) {
        parentViewHolder.bind(parent.areaName);
    }

    @Override
    public void onBindChildViewHolder(@NonNull CityChildViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull CityChild child) {
        childViewHolder.bind(child.areaName);
    }
}
