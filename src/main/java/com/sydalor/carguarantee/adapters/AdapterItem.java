package com.sydalor.carguarantee.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sydalor.carguarantee.R;

import java.util.ArrayList;

/**
 * A ListView adapter over the list it is given, one row layout per item. A tap on the row goes to
 * onItemDataClick, a tap on the row's "Удалить" (tvDelete) to onItemDeleteClick, each with the
 * row's position.
 */
public abstract class AdapterItem<T> extends BaseAdapter {

    public interface Callback {
        void onItemDataClick(int position);
        void onItemDeleteClick(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<T> items;
    private final int rowLayout;
    private Callback callbackListener;

    AdapterItem(Context context, ArrayList<T> items, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.rowLayout = rowLayout;
    }

    void setCallback(Callback callbackListener) {
        this.callbackListener = callbackListener;
    }

    /** Fills the row's texts from the item. */
    abstract void bind(View row, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        bind(row, items.get(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) callbackListener.onItemDataClick(position);
            }
        });
        row.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) callbackListener.onItemDeleteClick(position);
            }
        });
        return row;
    }
}
