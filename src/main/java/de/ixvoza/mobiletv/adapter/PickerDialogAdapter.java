/*
 * List adapter for a picker dialog that shows the given strings between one blank spacer row above
 * and one below. Rows are either transparent spacers or centred text rows. Tapping a text row
 * reports its index into the string list to the dialog's picker interface. One row is highlighted
 * as active. act stores it in row numbering, one above the data index, and its accessors convert
 * between the two.
 */
package de.ixvoza.mobiletv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.view.PickerDialog;

import java.util.List;

public class PickerDialogAdapter extends BaseAdapter {
    /**
     * View type ids. getViewTypeCount returns how many there are, typeMaxCount.
     */
    private static final int emptyItem = 0;
    private static final int dateItem = 1;
    private static final int typeMaxCount = 2;
    private final Context context;
    private final PickerDialog dialog;
    private int act = 0;
    private List<String> data;

    public PickerDialogAdapter(Context context, PickerDialog datePickerDialog, List<String> strings) {
        this.context = context;
        dialog = datePickerDialog;
        data = strings;
    }

    @Override
    public int getCount() {
        // Two extra rows hold the spacers. For example, three strings give five rows, with rows 0
        // and 4 as spacers.
        return data.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The first and last rows are spacers. Every row between them shows data[position - 1].
        if (position != 0 && position != getCount() - 1) {
            return dateItem;
        } else {
            return emptyItem;
        }
    }

    @Override
    public int getViewTypeCount() {
        return typeMaxCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        DateViewHolder dvh;
        EmptyViewHolder evh;

        switch (getItemViewType(position)) {
            case emptyItem:
                // A recycled view of a type carries its holder in its tag, so the tag is cast back
                // instead of building a new view.
                if (null == convertView) {
                    view = new View(context);
                    evh = new EmptyViewHolder();
                    evh.placeholder = view;
                    view.setTag(evh);
                } else {
                    view = convertView;
                    evh = (EmptyViewHolder) view.getTag();
                }

                // Spacers get the same height as text rows.
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.DatePickerItemHeight));
                evh.placeholder.setLayoutParams(lp);
                evh.placeholder.setBackgroundColor(Color.TRANSPARENT);
                break;
            case dateItem:
                if (null == convertView) {
                    view = new TextView(context);
                    dvh = new DateViewHolder();
                    dvh.date = (TextView) view;
                    view.setTag(dvh);
                } else {
                    view = convertView;
                    dvh = (DateViewHolder) view.getTag();
                }
                dvh.date.setText(data.get(position - 1));
                dvh.date.setTextAppearance(context, R.style.DatePickerDialogText);
                dvh.date.setGravity(Gravity.CENTER);
                dvh.date.setClickable(true);
                // The view id holds the data index, which the click listener reads back. For
                // example, row 2 gets id 1.
                dvh.date.setId(position - 1);
                dvh.date.setOnClickListener(v -> {
                    // Clicks are dropped while the dialog has no picker interface.
                    if (dialog.getDatePickerInterface() != null) {
                        dialog.getDatePickerInterface().selected(v.getId());
                    }
                });
                // act is in row numbering, so it is compared with position directly.
                if (position == act) {
                    dvh.date.setTextColor(context.getResources().getColor(R.color.DatePickerDialogActiveItem));
                } else {
                    dvh.date.setTextColor(Color.GRAY);
                }

                AbsListView.LayoutParams dlp =
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                (int) context.getResources().getDimension(R.dimen.DatePickerItemHeight));
                dvh.date.setLayoutParams(dlp);
                break;
        }

        return view;
    }

    /**
     * Converts back to a data index. With act at its initial 0, this returns -1 until an index is
     * set.
     */
    public int getAct() {
        return act - 1;
    }

    /**
     * Stores a data index as a row number and redraws. For example, setAct(1) makes row 2, which
     * shows data[1], active.
     */
    public void setAct(int act) {
        this.act = act + 1;
        notifyDataSetChanged();
    }

    /**
     * Same conversion without notifying, so the highlight changes only at the next redraw.
     */
    public void justsetAct(int act) {
        this.act = act + 1;
    }

    private static class EmptyViewHolder {
        private View placeholder;
    }

    private static class DateViewHolder {
        private TextView date;
    }
}
