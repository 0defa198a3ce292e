/*
 * Backs a ListView-style list by handing the count, item, view type and view building to the
 * items, which implement Renderable themselves.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.ixvoza.mobiletv.interfaces.Renderable;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter whose rows build their own views. getItems returns the live list, and setItems
 * keeps the list it is given.
 */
public abstract class RenderableAdapter<T extends Renderable> extends BaseAdapter {

    /**
     * Starts empty so getCount works before setItems; a null passed to setItems would make
     * getCount throw.
     */
    private List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    /**
     * Changes the caller later makes to the same list appear after the next notifyDataSetChanged.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(position, convertView, parent);
    }
}
