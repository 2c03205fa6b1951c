/*
 * Generic RecyclerView adapter that keeps its items in a list and reports every touch on a bound
 * row to one registered listener. Drawing each item is left to subclasses through onBindItem,
 * which receives the row view and its item.
 */
package com.garvelor.smartscan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemTouchListener {
        void onItemTouch(RecyclerView.Adapter<?> adapter, int position, float dx, float dy);
    }

    private final List<T> items = new ArrayList<>();
    private OnItemTouchListener onItemTouchListener;

    /**
     * Neither clear nor addAll notifies observers, so callers must refresh the view themselves
     * after changing the items.
     */
    public void clear() {
        items.clear();
    }

    public void addAll(List<T> list) {
        items.addAll(list);
    }

    public void setOnItemTouchListener(OnItemTouchListener listener) {
        onItemTouchListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new touch listener is set on every bind. It reads getAdapterPosition at touch time,
        // not the bound position, so it stays correct after rows move. Returning false lets the
        // row's own click handling still run. A listener must be set before any row is touched.
        holder.itemView.setOnTouchListener((v, event) -> {
            onItemTouchListener.onItemTouch(this, holder.getAdapterPosition(), event.getX(), event.getY());
            return false;
        });
        onBindItem(holder.itemView, items.get(position));
    }

    protected abstract void onBindItem(View itemView, T item);
}
