/*
 * Stand-in for the library io.hipteam:statelayoutlib, which Maven Central does not serve.
 * Written from this app's calls only: a FrameLayout that switches between its content (the
 * children given in XML) and a plain empty view.
 */
package io.hipteam.statelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class StateLayout extends FrameLayout {

    private TextView emptyView;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hides the content and shows the empty view. */
    public void showEmpty() {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setText("Keine Sender");
            emptyView.setGravity(Gravity.CENTER);
            addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setContentVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Shows the content and hides the empty view. */
    public void showContent() {
        setContentVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != emptyView) {
                child.setVisibility(visibility);
            }
        }
    }
}
