/*
 * Builds a row of five day buttons starting today and acts as their shared click listener. The
 * buttons are labelled today, tomorrow and then formatted dates. A click selects only that child
 * and posts a TVProgramDaySelectionEvent with the day offset 0 to 4 kept in its tag.
 * setSelectedItem moves the highlight without posting, and each init run posts an event for offset
 * 0.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import org.joda.time.DateTime;

public class DaySelectorLayout extends LinearLayout implements View.OnClickListener {

    public DaySelectorLayout(Context context) {
        super(context);
        init();
    }

    public DaySelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DaySelectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Clearing first lets init run again without duplicating items.
        this.removeAllViews();

        DateTime day = new DateTime();
        TextView dayItem;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 5; i++) {
            dayItem = (TextView) inflater.inflate(R.layout.item_day_selector, this, false);
            dayItem.setTextColor(DimensionUtils.isTablet() ? Color.WHITE : Color.parseColor("#333333"));
            setDayItem(i, day, dayItem);
            day = day.plusDays(1);

            // The first item is clicked before it is added, so onClick finds no children to
            // deselect, selects it and posts day 0; setDayItem must run first so the tag and
            // listener exist.
            if (i == 0) {
                dayItem.performClick();
            }

            this.addView(dayItem);
        }
    }

    private void setDayItem(int dayOrdinal, DateTime day, TextView dayItem) {
        if (dayOrdinal == 0) {
            dayItem.setText(R.string.today);
        } else if (dayOrdinal == 1) {
            dayItem.setText(R.string.tomorrow);
        } else {
            dayItem.setText(DateUtils.formatDaySelector(day));
        }

        // The ordinal is stored as an Integer, which onClick casts back when posting the event.
        dayItem.setTag(dayOrdinal);
        dayItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicking the already selected day posts no duplicate event.
        if (v.isSelected()) {
            return;
        }

        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).setSelected(false);
        }

        v.setSelected(true);

        BaseApplication.EventBus.post(new TVProgramDaySelectionEvent((Integer) v.getTag()));
    }

    /**
     * A position outside the children clears every selection.
     */
    public void setSelectedItem(int position) {
        for (int i = 0; i < this.getChildCount(); i++) {
            this.getChildAt(i).setSelected(i == position);
        }
    }

}
