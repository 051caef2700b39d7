/*
 * Base for expandable-list adapters that keep one list per group. Subclasses supply only group().
 * Child counts, group objects and children are all read from that list, and ids are plain
 * positions.
 */
package com.kk.yingyu100k.activity;

import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * An expandable list's adapter whose groups are lists of items; the manager screens' lists.
 */
abstract class GroupListAdapter<T> extends BaseExpandableListAdapter {

    /** The items of a group. */
    abstract List<T> group(int groupPosition);

    @Override
    public int getChildrenCount(int groupPosition) {
        return group(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return group(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is just its position. It changes when groups move, which is why
        // hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
