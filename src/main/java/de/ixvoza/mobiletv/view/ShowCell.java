/*
 * Builds a programme grid cell entirely in its constructor: one TextView with the title and the
 * time range on two lines, styled from app resources. It keeps no state afterwards.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import de.ixvoza.mobiletv.R;

/**
 * One show of the tablet programme grid: its title over "start - end". The cell is a single view,
 * so clicks and the selected state belong to the cell itself.
 */
public class ShowCell extends TextView {

    /**
     * @param highlighted shows the title in bold
     * @param icon        optional icon left of the text, may be null
     */
    public ShowCell(Context context, String title, String start, String end, boolean highlighted, Drawable icon) {
        super(context);
        setText(title + "\n" + start + " - " + end);
        setTypeface(null, highlighted ? Typeface.BOLD : Typeface.NORMAL);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        setTextColor(getResources().getColor(R.color.font_color_general));
        setGravity(Gravity.CENTER_VERTICAL);
        // Two lines fit the title and the time only when the title fits on one line; a longer
        // title pushes the time off, and the second line is ellipsized at its end.
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        int padding = getResources().getDimensionPixelSize(R.dimen.epg_default_margin);
        // Horizontal padding is twice the EPG margin and vertical padding is zero, so vertical
        // placement comes only from the centre gravity.
        setPadding(padding * 2, 0, padding * 2, 0);
    }
}
