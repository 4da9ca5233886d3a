/*
 * Parent model for one area in the expandable list. Its child list starts as null, is set empty
 * when the parents load, and is replaced with fetched children on the first expansion.
 */
package biz.obroza.newwind.ui.city.adapter;

import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.List;

public class CityParent implements Parent<CityChild>{

    public String areaName;
    public String id;
    public int level;

    List<CityChild> mChildItemList;
    /**
     * Defaults to false, so every parent starts collapsed unless this is set.
     */
    public boolean mInitiallyExpanded;

    @Override
    public List<CityChild> getChildList() {
        return mChildItemList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return mInitiallyExpanded;
    }

    public void setChildItemList(List<CityChild> mChildItemList) {
        this.mChildItemList = mChildItemList;
    }

    public void setInitiallyExpanded(boolean mInitiallyExpanded) {
        this.mInitiallyExpanded = mInitiallyExpanded;
    }
}
