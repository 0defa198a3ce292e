/*
 * Shows a program grid of 30-minute time slots and show rows that scroll sideways together, while
 * the channel logos and the rows scroll vertically together, with an indicator at the current
 * time. setChannels rebuilds everything through init, which derives the grid start and end from
 * the shows and sizes each cell at minuteInPixel per minute. update moves the indicator, drops
 * slots and shows now in the past, and refreshes which cells are current. The inner scroll views
 * ignore touches; this view intercepts drags, moves all three containers itself with scrollBy and
 * continues with Flinger after a fast release. The initializing flag keeps touches, updates and
 * scrolls out while rows are rebuilt.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class EpgContentView extends RelativeLayout {

    private static final String TAG = "EpgContentView";

    /**
     * Targets for scrollTo: the current time, 20:15 and 23:59 of the same day, each reached with
     * one hour of lead.
     */
    public static final int SCROLL_TO_NOW = 0;
    public static final int SCROLL_TO_2015 = 1;
    public static final int SCROLL_TO_MIDNIGHT = 2;

    private List<Channel> channels;
    /**
     * Grid start in epoch millis, aligned to a full or half hour by init; every x position is
     * measured in minutes from this instant. It stays Long.MAX_VALUE until shows have been read.
     */
    private long minShowStartTime = Long.MAX_VALUE;
    /**
     * Latest show end rounded down to its hour; the time header stops adding slots once it reaches
     * this instant.
     */
    private long maxShowEndTime = 0;
    /**
     * True when the grid start lies in the past; only then is the indicator shown, the view
     * scrolled to now and update allowed to run.
     */
    private boolean currentDay;
    /**
     * Raised for the whole of init; touch handling, update and scrollTo return early while it is
     * true.
     */
    private boolean initializing;
    private final Flinger flinger;

    /**
     * Last raw screen position of the finger, set on down and, in onTouchEvent, after each move so
     * drags are applied as incremental deltas.
     */
    private int currentX;
    private int currentY;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private final int minimumVelocity;
    private final int maximumVelocity;

    /**
     * Pixels per minute of airtime; a 30-minute header slot is 30 times this wide.
     */
    private int minuteInPixel;
    private LinearLayout topHeader;
    private RelativeLayout verticalContainer;
    private View overlay;
    private LinearLayout leftHeader;
    private LinearLayout content;
    private VScroll contentVerticalContainer;
    private HScroll contentHorizontalContainer;
    private VScroll leftHeaderContainer;
    private View.OnClickListener showCellClickListener;
    private TextView day;

    private OnShowClickListener onShowClickListener;

    public EpgContentView(Context context) {
        this(context, null);
    }

    public EpgContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flinger = new Flinger(context);
        minuteInPixel = getResources().getDimensionPixelSize(R.dimen.epg_minute_in_pixel);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();

        // Shared by every show cell: the show is read from the cell's tag and the channel from the
        // tag of its row, the cell's parent; nothing happens without a registered listener.
        showCellClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onShowClickListener != null) {
                    onShowClickListener.onShowClicked((Show) v.getTag(), (Channel) ((View) v.getParent()).getTag());
                }
            }
        };

        // Builds the view tree: the day label, a one-pixel divider below it, the logo column below
        // the divider and the horizontal scroller to its right. Inside that scroller a
        // RelativeLayout stacks the time header above the vertical content scroller, with the
        // indicator overlay at its top left, so the header moves only sideways while the rows move
        // both ways.
        if (topHeader == null || leftHeader == null || content == null || overlay == null) {
            topHeader = new LinearLayout(getContext());
            topHeader.setOrientation(LinearLayout.HORIZONTAL);
            topHeader.setId(R.id.EpgContentTopHeader);
            topHeader.setBackgroundColor(getResources().getColor(R.color.divider_first_part));
            leftHeader = new LinearLayout(getContext());
            leftHeader.setOrientation(LinearLayout.VERTICAL);
            leftHeader.setBackgroundColor(Color.WHITE);
            content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);

            verticalContainer = new RelativeLayout(getContext());
            contentVerticalContainer = new VScroll(getContext());
            leftHeaderContainer = new VScroll(getContext());
            leftHeaderContainer.setId(R.id.EpgContentLeftHeader);
            leftHeaderContainer.setVerticalScrollBarEnabled(false);
            contentHorizontalContainer = new HScroll(getContext());
            overlay = new ImageView(getContext());
            overlay.setBackgroundResource(R.drawable.epg_indicator);

            day = new TextView(getContext());
            day.setId(R.id.EpgContentDay);
            View divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.divider_first_part));
            divider.setId(R.id.divider);

            contentVerticalContainer.addView(content, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            topHeader.setLayoutParams(layoutParams);
            verticalContainer.addView(topHeader, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(BELOW, R.id.EpgContentTopHeader);
            verticalContainer.addView(contentVerticalContainer, layoutParams);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            // Starting offset is the minute of day; setupIndicator later replaces it with the
            // offset from the grid start.
            layoutParams.leftMargin = convertMinuteToPixel(DateTime.now().getMinuteOfDay());
            verticalContainer.addView(overlay, layoutParams);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            this.addView(day, layoutParams);
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(BELOW, R.id.EpgContentDay);
            this.addView(divider, layoutParams);
            layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.addRule(BELOW, R.id.divider);
            leftHeaderContainer.setLayoutParams(layoutParams);
            leftHeaderContainer.addView(leftHeader, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            addView(leftHeaderContainer);
            contentHorizontalContainer.addView(verticalContainer, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RIGHT_OF, R.id.EpgContentLeftHeader);
            addView(contentHorizontalContainer, layoutParams);
        }

        // With no channels yet, init only raises and lowers the initializing flag; the grid is
        // filled by setChannels.
        init();
    }

    /**
     * Replaces the data and rebuilds every row, header slot and logo from scratch.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        init();
    }

    /**
     * Refreshes a grid showing today; it does nothing for other days or while init is running.
     */
    public void update() {
        if (initializing || !currentDay) {
            return;
        }

        setupIndicator();

        overlay.requestLayout();

        // Trimming starts only when the grid starts more than an hour before now. Example: start
        // 10:00 (minute 600), now 12:15 (735); currentHour is 11:00 (660) and hourDiff 60, so two
        // slots are removed and the start becomes 11:00, keeping one full hour behind now.
        if (DateTime.now().getMinuteOfDay() - DateTime.now().withMillis(minShowStartTime).getMinuteOfDay() > 60) {
            int currentHour = DateTime.now().minusHours(1).withMinuteOfHour(0).withSecondOfMinute(0)
                    .withMillisOfSecond(0).getMinuteOfDay();
            int previousHour = DateTime.now().withMillis(minShowStartTime).getMinuteOfDay();
            int hourDiff = currentHour - previousHour;
            for (int i = 0; i < hourDiff / 30; i++) {
                topHeader.removeViewAt(0);
            }
            minShowStartTime = DateTime.now().minusHours(1).withMinuteOfHour(0).withSecondOfMinute(0)
                    .withMillisOfSecond(0).getMillis();
            for (int i = 0; i < content.getChildCount(); i++) {
                LinearLayout rowShows = (LinearLayout) content.getChildAt(i);
                if (rowShows.getChildCount() <= 0) {
                    // empty channels
                    continue;
                }
                // Drops leading cells whose show ended before the new start; the loop stops at an
                // emptied row because isEnded returns false there.
                while (isEnded(rowShows)) {
                    rowShows.removeViewAt(0);
                }

                View firstShow = rowShows.getChildAt(0);
                if (firstShow == null) {
                    // every show of the row has ended
                    continue;
                }
                // The first remaining show may have begun before the new start, so its cell is
                // narrowed to the minutes from the new start to its end; a show ending 11:45
                // against an 11:00 start gets 45 minutes of width.
                firstShow.getLayoutParams().width = convertMinuteToPixel(
                        ((Show) firstShow.getTag()).end.getMinuteOfDay()
                                - DateTime.now().withMillis(minShowStartTime).getMinuteOfDay());
                rowShows.requestLayout();
            }
        }

        // Re-marks each cell as selected only while ChannelController reports its show as current,
        // so highlighting follows the clock; untagged cells are skipped.
        for (int i = 0; i < content.getChildCount(); i++) {
            LinearLayout channel = (LinearLayout) content.getChildAt(i);
            for (int j = 0; j < channel.getChildCount(); j++) {
                ShowCell showCell = (ShowCell) channel.getChildAt(j);
                if (showCell == null || showCell.getTag() == null) {
                    continue;
                }
                showCell.setSelected(ChannelController.isCurrentShow((Show) showCell.getTag()));
            }
        }
    }

    /**
     * Tells whether a row's first cell should be dropped: false for an empty row, true for a cell
     * without a show, otherwise whether its show ended before minShowStartTime.
     */
    private boolean isEnded(LinearLayout channelContent) {
        if (channelContent.getChildAt(0) == null) {
            return false;
        }
        if (channelContent.getChildAt(0).getTag() == null) {
            return true;
        }
        return ((Show) channelContent.getChildAt(0).getTag()).end.isBefore(minShowStartTime);
    }

    public OnShowClickListener getOnShowClickListener() {
        return onShowClickListener;
    }

    public void setOnShowClickListener(OnShowClickListener onShowClickListener) {
        this.onShowClickListener = onShowClickListener;
    }

    /**
     * Converts the target time of day to minutes after the grid start, takes off the lead hour and
     * smooth-scrolls there with a vertical position of 0. Example: start 10:00, now 14:20 gives
     * 260 minutes, 200 after the lead hour, so x is 200 times minuteInPixel. An unknown constant
     * keeps the default 30, which becomes minus 30.
     */
    public void scrollTo(int whereTo) {
        if (channels == null) {
            return;
        }
        if (initializing) {
            // will be executed at the end of initialization
            return;
        }
        int dateAsMinutes = 30;
        switch (whereTo) {
            case SCROLL_TO_NOW:
                dateAsMinutes = DateTime.now().getMinuteOfDay() - DateTime.now().withMillis(minShowStartTime).getMinuteOfDay();
                break;
            case SCROLL_TO_2015:
                dateAsMinutes = DateTime.now().withHourOfDay(20).withMinuteOfHour(15).getMinuteOfDay()
                        - DateTime.now().withMillis(minShowStartTime).getMinuteOfDay();
                break;
            case SCROLL_TO_MIDNIGHT:
                dateAsMinutes = DateTime.now().withHourOfDay(23).withMinuteOfHour(59).getMinuteOfDay()
                        - DateTime.now().withMillis(minShowStartTime).getMinuteOfDay();
                break;
        }
        // keep one hour visible before the target time
        dateAsMinutes -= 60;
        smoothScrollTo(convertMinuteToPixel(dateAsMinutes), 0);
    }

    /**
     * Rebuilds the grid in four passes: logos and time bounds, header slots, show rows, then the
     * indicator. The flag is raised first so touches and updates wait, and scrolling to now comes
     * only after it is lowered because scrollTo returns while it is set.
     */
    private void init() {
        initializing = true;
        if (channels != null) {
            topHeader.removeAllViews();
            leftHeader.removeAllViews();
            content.removeAllViews();
            int channelLogoDimension = (int) getResources().getDimension(R.dimen.epg_timetable_row_height);
            int timeHeaderTopPadding = getResources().getDimensionPixelSize(R.dimen.epg_title_top_padding);
            minShowStartTime = Long.MAX_VALUE;
            // Bounds are reset before each rebuild so a previous channel list cannot widen the
            // range.
            maxShowEndTime = Long.MIN_VALUE;
            for (Channel channel : channels) {
                // create header
                for (int j = 0; j < channel.shows.size(); j++) {
                    Show show = channel.shows.get(j);
                    // The raw start is compared but the value rounded down to its hour is stored,
                    // so a 09:50 start yields 09:00; the end bound is likewise the latest end
                    // rounded down.
                    if (show.getStartCut().getMillis() < minShowStartTime) {
                        minShowStartTime = show.getStartCut().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    }
                    if (show.getEndCut().getMillis() > maxShowEndTime) {
                        maxShowEndTime = show.getEndCut().withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    }
                }
                // Each logo uses the same row height and bottom margin as the show rows, so both
                // columns line up while scrolling vertically together.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(
                        R.dimen.epg_channel_column_width),
                        (int) getResources().getDimension(R.dimen.epg_timetable_row_height));
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.epg_default_margin);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.epg_default_margin);
                LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                ViewGroup channelLogoItem = (ViewGroup) layoutInflater.inflate(R.layout.fragment_epg_channel_column_item, leftHeader, false);
                channelLogoItem.setLayoutParams(layoutParams);
                channelLogoItem.setId(channel.id);
                ImageView imageView = (ImageView) channelLogoItem.findViewById(R.id.channel_column_logo);
                BaseApplication.Picasso.load(channel.channelLogo).resize(channelLogoDimension, channelLogoDimension).centerInside().into(imageView);
                leftHeader.addView(channelLogoItem);
            }

            // Decided by the clock, not the shows: during the first half of an hour the grid start
            // moves 30 minutes later, so 09:00 becomes 09:30.
            if (DateTime.now().getMinuteOfHour() < 30) {
                minShowStartTime += 1800000L;
            }
            // Every header slot is exactly 30 minutes wide, matching the 30-minute steps of the
            // loop below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(convertMinuteToPixel(30), LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = 1;
            TextView timeTextView;

            DateTime time = DateTime.now().withMillis(minShowStartTime);
            // A start in the past marks today's grid, which enables the indicator and the final
            // scroll to now.
            currentDay = time.isBeforeNow();
            day.setText(time.toString(DateTimeFormat.forPattern("EE dd.MM.")));
            day.setTextColor(Color.GRAY);
            day.setClickable(false);
            day.setPadding(0, timeHeaderTopPadding, 0, timeHeaderTopPadding);
            day.setBackgroundColor(Color.WHITE);
            day.setFocusableInTouchMode(false);
            day.setGravity(Gravity.CENTER_VERTICAL);
            day.setTextSize(getResources().getDimension(R.dimen.epg_time_header_font));
            // One slot per half hour from the start up to, but not including, the end bound; start
            // 10:00 and end 22:00 give 24 slots, the last labelled 21:30.
            while (time.getMillis() < maxShowEndTime) {
                timeTextView = new TextView(getContext());
                timeTextView.setText("| " + time.toString(DateTimeFormat.forPattern("HH:mm")));
                timeTextView.setTextColor(Color.GRAY);
                timeTextView.setBackgroundColor(Color.WHITE);
                timeTextView.setPadding(0, timeHeaderTopPadding, 0, timeHeaderTopPadding);
                timeTextView.setClickable(false);
                timeTextView.setFocusableInTouchMode(false);
                timeTextView.setGravity(Gravity.CENTER_VERTICAL);
                timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        getResources().getDimension(R.dimen.epg_time_header_font));
                topHeader.addView(timeTextView, layoutParams);
                time = time.plusMinutes(30);
            }
            for (Channel channel : channels) {
                LinearLayout channelContent = new LinearLayout(getContext());
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.epg_timetable_row_height));
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.epg_default_margin);
                channelContent.setLayoutParams(layoutParams);
                channelContent.setOrientation(LinearLayout.HORIZONTAL);
                for (Show show : channel.shows) {
                    ShowCell showCell = new ShowCell(getContext(), show.formatTitle.content,
                            DateUtils.extractHourMinFromDateTime(show.start), DateUtils.extractHourMinFromDateTime(show.end), false, null);
                    showCell.setTag(show);
                    showCell.setBackgroundResource(R.drawable.epg_show_next_cell_background);
                    showCell.setOnClickListener(showCellClickListener);
                    showCell.setSelected(ChannelController.isCurrentShow(show));
                    // Width plus right margin equals the show's length in pixels, keeping later
                    // cells on their times: with 4 px per minute and a 2 px margin a 30-minute
                    // show is 118 px wide plus 2. A width that would be zero or negative becomes 0
                    // and gets no margin.
                    LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(Math.max(0,
                            convertMinuteToPixel(show.getLengthInMinutes())
                                    - getResources().getDimensionPixelSize(R.dimen.epg_default_margin)),
                            LayoutParams.MATCH_PARENT);
                    if (cellLayoutParams.width != 0) {
                        cellLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.epg_default_margin);
                    }
                    channelContent.addView(showCell, cellLayoutParams);
                }
                // The row's tag is the channel the click listener reads from a cell's parent.
                channelContent.setTag(channel);
                content.addView(channelContent, layoutParams);
            }

            setupIndicator();

            requestLayout();
        }
        initializing = false;
        if (currentDay) {
            scrollTo(SCROLL_TO_NOW);
        }
    }

    /**
     * Places the indicator one minute before now, measured from the grid start, or hides it when
     * the grid is not today. Only the layout params change; callers request the layout.
     */
    private void setupIndicator() {
        if (currentDay) {
            overlay.setVisibility(VISIBLE);
            LayoutParams layoutParams = (LayoutParams) overlay.getLayoutParams();
            layoutParams.leftMargin = convertMinuteToPixel(
                    DateTime.now().getMinuteOfDay() - DateTime.now().withMillis(minShowStartTime).getMinuteOfDay() - 1);
        } else {
            overlay.setVisibility(GONE);
        }
    }

    /**
     * Lets taps reach the show cells and takes over the gesture once the finger moves beyond the
     * touch slop on either axis, so the drag is handled by onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (initializing) {
            return false;
        }
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentX = (int) event.getRawX();
                currentY = (int) event.getRawY();
                result = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();
                int diffX = Math.abs(currentX - newX);
                int diffY = Math.abs(currentY - newY);
                result = diffX > touchSlop || diffY > touchSlop;

                break;
        }
        return result;
    }

    /**
     * Handles drags and flings for the whole grid and always consumes the event. Each move scrolls
     * by old minus new position, so moving the finger 20 px left scrolls the content 20 px right;
     * a down stops any running fling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (initializing) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!flinger.isFinished()) {
                    flinger.forceFinished();
                }
                currentX = (int) event.getRawX();
                currentY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int newX = (int) event.getRawX();
                int newY = (int) event.getRawY();
                int diffX = currentX - newX;
                int diffY = currentY - newY;
                currentX = newX;
                currentY = newY;
                scrollBy(diffX, diffY);
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker vt = velocityTracker;
                // Velocity in pixels per second, capped at the platform maximum; a fling starts
                // only when either axis exceeds the platform minimum, otherwise the tracker is
                // released.
                vt.computeCurrentVelocity(1000, maximumVelocity);
                int velocityX = (int) vt.getXVelocity();
                int velocityY = (int) vt.getYVelocity();
                // TODO: private final adaptive minimumVelocity for
                // VscrollViews and HScrollViews
                if (Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity) {
                    flinger.start(currentX, currentY, velocityX, velocityY, getMaxScrollX(), getMaxScrollY());
                } else if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
        return true;
    }

    /**
     * Applies the same delta to all three containers so the time header, the rows and the logo
     * column stay aligned.
     */
    @Override
    public void scrollBy(int x, int y) {
        contentHorizontalContainer.scrollBy(x, y);
        contentVerticalContainer.scrollBy(x, y);
        leftHeaderContainer.scrollBy(x, y);
    }

    public void smoothScrollTo(int x, int y) {
        contentHorizontalContainer.smoothScrollTo(x, y);
        contentVerticalContainer.smoothScrollTo(x, y);
        leftHeaderContainer.smoothScrollTo(x, y);
    }

    /**
     * Fling bounds are the full content size in pixels.
     */
    private int getMaxScrollX() {
        return content.getWidth();
    }

    private int getMaxScrollY() {
        return content.getHeight();
    }

    /**
     * Ignores its own touches so only EpgContentView's scrollBy and smoothScrollTo move it.
     */
    private static class HScroll extends HorizontalScrollView {

        public HScroll(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public HScroll(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HScroll(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

    }

    /**
     * Vertical counterpart of HScroll, used for both the show rows and the logo column.
     */
    private static class VScroll extends ScrollView {

        public VScroll(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public VScroll(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VScroll(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }

    }

    /**
     * Animates a fling by polling a Scroller on the UI thread. start seeds it with the finger's
     * position and velocity, and each run applies the change since the previous frame through
     * scrollBy, then reposts itself until the scroller stops. The delta is last minus current, the
     * same sign as dragging, so motion continues the drag's direction.
     */
    private class Flinger implements Runnable {

        private int lastX = 0;
        private int lastY = 0;
        private final Scroller scroller;

        Flinger(Context context) {
            scroller = new Scroller(context);
        }

        void start(int initialX, int initialY, int initialVelocityX, int initialVelocityY, int maxX,
                   int maxY) {
            scroller.fling(initialX, initialY, initialVelocityX, initialVelocityY, 0, maxX, 0, maxY);
            lastX = initialX;
            lastY = initialY;
            post(this);
        }

        @Override
        public void run() {
            // A fling stopped by forceFinished ends here on its next posted run.
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            int diffX = lastX - x;
            int diffY = lastY - y;
            if (diffX != 0 || diffY != 0) {
                scrollBy(diffX, diffY);
                lastX = x;
                lastY = y;
            }
            if (more) {
                post(this);
            }
        }

        boolean isFinished() {
            return scroller.isFinished();
        }

        void forceFinished() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }

    /**
     * Linear mapping used for every width and offset; with 4 px per minute, 90 minutes give 360
     * px.
     */
    private int convertMinuteToPixel(int minute) {
        return minuteInPixel * minute;
    }

    /**
     * Receives the show of a tapped cell together with the channel of its row.
     */
    public interface OnShowClickListener {
        void onShowClicked(Show show, Channel channel);
    }

}
