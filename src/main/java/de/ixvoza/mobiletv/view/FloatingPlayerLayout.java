/*
 * Hosts a video player panel that the user drags from full width at the top down into a half-size
 * corner thumbnail, and from there sideways to dismiss it. A ViewDragHelper moves the player; its
 * callback clamps each step and turns the player's top into verticalDragPercent (0 at the top, 1
 * when minimized), which onLayout then uses to size the player, shift the detail pane and the
 * tablet list, and fade the background. Event bus messages, received only while the view is
 * attached, toggle fullscreen and OSD flags and switch dragging off and on around playback
 * startup. A FloatingPlayerEvent listener gets the drag percent at once and minimize, maximize and
 * destroy notices after a delay. onFinishInflate must resolve the child views before the first
 * layout or touch, and maxVerticalRange and screenWidthPortrait are set by the first layout.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.widget.VideoView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

/**
 * The player's position is the shared state: the drag callback writes playerActualTopPos and
 * verticalDragPercent, and onLayout reads them to place every child by hand, so any change to one
 * of these fields should be checked against both.
 */
@SuppressWarnings({"UnusedDeclaration", "UnusedAssignment"})
public class FloatingPlayerLayout extends RelativeLayout
{
    /**
     * Player Width for Phone, 100% of orientation width
     */
    public static final float PLAYER_WIDTH_PERCENT_PHONE = 1.0f;

    /**
     * Player Width for Tablet, 60% of orientation width
     */
    public static final float PLAYER_WIDTH_PERCENT_TABLET = 0.6f;

    /**
     * player is startup, still not states
     */
    public static final int PLAYER_STATE_INITED = 0;

    /**
     * Player is preparing, init stream
     */
    public static final int PLAYER_STATE_PREPARING = 1;

    /**
     * Player prepared, we can run any command when we have this state
     */
    public static final int PLAYER_STATE_PREPARED = 2;

    /**
     * Player is stopped
     */
    public static final int PLAYER_STATE_STOPPED = 3;

    /**
     * Player is destroyed
     */
    public static final int PLAYER_STATE_DESTROYED = 4;

    /**
     * Max time of click duration
     */
    private static final int MAX_CLICK_DURATION = 500;

    // the associated view
    private int playerId;
    // Both ids are 0 when the XML attribute is absent; a positive listId is what later makes the
    // layout run in tablet mode.
    private int detailId;
    private int listId;

    // Created in init and captures only the player view, as tryCaptureView requires.
    private ViewDragHelper mDragHelper;
    // May be null; every send method and the drag callback check it before calling.
    private FloatingPlayerEvent floatingPlayerEvent;
    // When set, drag scaling goes straight to this view; when null, the children of the player's
    // real content are scaled instead.
    private VideoView videoView;

    // The draggable view; onFinishInflate casts it to FrameLayout, so the player id must name one.
    private FrameLayout player;
    private View detail;
    private View listView;
    private View background;
    // Shown over the player only while it is being swiped away, with an alpha that follows the
    // sideways distance.
    private View playerOverlay;

    // Fraction of the layout width used for the player: 0.6 in tablet mode, 1.0 otherwise.
    private float playerWidthPercent;

    // Last top reported by the drag helper; onLayout places the player, detail and list from it,
    // and the vertical clamp returns it to hold the player still.
    private int playerActualTopPos;

    // Extra offset for detail and list, scaled by the drag percent so it is 0 when maximized.
    private int dragSpace;

    // play view margin
    private int minimizedPadding;

    // distance a drag has to cover before it counts as vertical or horizontal drag
    private int dragThreshold;

    private int playButtonSize;

    // Written on each player event but read only when a Destroyed event follows a channel request.
    private int playerState;

    // top / maxVerticalRange capped at 1; with a range of 1601 and a top of 400 it is about 0.25.
    private float verticalDragPercent;

    // Down position in this layout's coordinates, used later to route a short tap to a child.
    private float touchInitX;

    private float touchInitY;

    // Absolute distance moved since down, updated on each move; release treats less than 20 px on
    // both axes as a tap.
    private float touchDiffX;

    private float touchDiffY;
    // At full drag the scale is 1 - 1/scaleFactor, so with 2 the minimized player is half size.
    private int scaleFactor = 2;
    // Stays 0 until the first layout, which sets it to height - player height / scaleFactor -
    // minimizedPadding.
    private int maxVerticalRange;
    // Set on each down, and true only if the player was already minimized then.
    private boolean enableHorizontalDragging;
    // Sums of dy and dx within one gesture, compared with dragThreshold; both reset on release.
    private int verticalDragDiff;
    private int horizontalDragDiff;
    // Whichever axis passes the threshold first sets its flag and locks the gesture to that axis
    // until release.
    private boolean draggingHorizontally;
    private boolean draggingVertically;
    // Keeps the overlay visible in onLayout after a swipe-away; only maximize clears it.
    private boolean playerIsDestroying;
    // Guards the release logic so the size-change event and the listener notice go out once per
    // transition.
    private boolean playerIsMaximized = true;
    // While set, both touch handlers defer to the superclass and onLayout stretches the player
    // over the whole layout.
    private boolean fullscreenMode;
    private boolean osdVisible;
    // Read in onLayout, where it lays the player out with zero height.
    private boolean hidePlayer;
    // -1 until the first layout stores that layout's width; smoothSlideTo uses it for the
    // minimized left edge.
    private int screenWidthPortrait;
    // Checked by both touch handlers and by minimize, but not by maximize.
    private boolean enableDrag;
    private boolean locked;
    // Down timestamp; a release less than MAX_CLICK_DURATION ms later is handled as a possible
    // tap.
    private long startClickTime;
    // Set by a channel command and cleared by the next Destroyed event, which then re-enables drag
    // only if the state was not INITED.
    private boolean wasPlayChannelRequest;

    public FloatingPlayerLayout(final Context context)
    {
        this(context, null);
    }

    public FloatingPlayerLayout(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FloatingPlayerLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // These assignments match the field declarations; init runs after them so the resource
        // dimensions replace the zeros.
        dragSpace = 0;
        minimizedPadding = 0;
        dragThreshold = 0;
        playButtonSize = 0;
        scaleFactor = 2;
        enableHorizontalDragging = false;
        verticalDragDiff = 0;
        horizontalDragDiff = 0;
        draggingHorizontally = false;
        draggingVertically = false;
        playerIsDestroying = false;
        playerIsMaximized = true;
        fullscreenMode = false;
        osdVisible = false;
        hidePlayer = false;
        screenWidthPortrait = -1;
        enableDrag = true;
        locked = false;
        wasPlayChannelRequest = false;

        init(attrs);
    }

    // Reads the child ids from XML, creates the drag helper with the default sensitivity, and
    // loads the pixel sizes used by drag and layout.
    private void init(AttributeSet attrs)
    {
        if (attrs != null)
        {
            // A missing attribute yields id 0.
            TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.FloatingPlayerLayout);

            playerId = styled.getResourceId(R.styleable.FloatingPlayerLayout_player, 0);
            detailId = styled.getResourceId(R.styleable.FloatingPlayerLayout_detail, 0);
            listId = styled.getResourceId(R.styleable.FloatingPlayerLayout_list, 0);

            styled.recycle();
        }

        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());

        dragSpace = getResources().getDimensionPixelSize(R.dimen.drag_space);
        minimizedPadding = getResources().getDimensionPixelSize(R.dimen.minimized_player_padding);
        dragThreshold = getResources().getDimensionPixelSize(R.dimen.drag_threshold);
        playButtonSize = getResources().getDimensionPixelSize(R.dimen.play_button_size);

    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Registered only while attached, so the subscriber methods never run for a detached
        // layout.
        BaseApplication.EventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        BaseApplication.EventBus.unregister(this);
    }


    // A FullScreen command stores the flag and requests layout so onLayout can stretch or restore
    // the player; an OSD change is only stored, and either flag set makes touch handling fall
    // through to the superclass.
    @Subscribe
    public void onPlayerCommand(final PlayerCommand event)
    {
        if (event instanceof PlayerCommand.FullScreen)
        {
            PlayerCommand.FullScreen command = (PlayerCommand.FullScreen) event;
            this.fullscreenMode = command.fullScreen;

            requestLayout();
        }

        if (event instanceof PlayerCommand.OSDVisibilityChanged)
        {
            this.osdVisible = ((PlayerCommand.OSDVisibilityChanged) event).visible;
        }
    }

    // Maps player events onto the state constants; Preparing blocks dragging until Prepared, and
    // Stopped clears fullscreen and OSD without requesting layout.
    @Subscribe
    public void onPlayerEvent(final PlayerEvent event)
    {
        if (event instanceof PlayerEvent.Inited)
        {
            setPlayerState(PLAYER_STATE_INITED);
        }
        else if (event instanceof PlayerEvent.Preparing)
        {
            setPlayerState(PLAYER_STATE_PREPARING);

            // don't allow drag while player is preparing
            setEnableDrag(false);
        }
        else if (event instanceof PlayerEvent.Prepared)
        {
            setPlayerState(PLAYER_STATE_PREPARED);

            // allow drag again
            setEnableDrag(true);
        }
        else if (event instanceof PlayerEvent.Stopped)
        {
            setPlayerState(PLAYER_STATE_STOPPED);
            this.fullscreenMode = false;
            this.osdVisible = false;
        }
        else if (event instanceof PlayerEvent.Destroyed)
        {
            // The flag is cleared here, so only the first Destroyed after a PlayChannelCommand
            // takes this branch. The state checked is the one before this event.
            if (wasPlayChannelRequest)
            {
                // Drag stays off when the state before this event was INITED; every other prior
                // state turns it back on.
                if (playerState != PLAYER_STATE_INITED)
                {
                    setEnableDrag(true);
                }
                wasPlayChannelRequest = false;
            }
            else
            {
                setEnableDrag(true);
            }
            setPlayerState(PLAYER_STATE_DESTROYED);
        }
    }

    // Blocks dragging and marks the request, so the next Destroyed event decides from the current
    // state whether to unblock.
    @Subscribe
    public void onPlayChannelCommand(final PlayChannelCommand event) {
        wasPlayChannelRequest = true;
        setEnableDrag(false);

    }

    // Blocks dragging; a later Prepared or Destroyed event turns it back on.
    @Subscribe
    public void onPlayRequestEvent(final PlayRequestEvent event)
    {
        setEnableDrag(false);
    }


    public void setVideoView(final VideoView videoView)
    {
        this.videoView = videoView;
    }

    // Takes effect on the next touch event or minimize call; a drag already in progress is not
    // cancelled.
    public void setEnableDrag(final boolean value)
    {
        this.enableDrag = value;
    }

    public void setLocked(final boolean value)
    {
        this.locked = value;
    }

    ///////////////////////
    /////////////// PlayerStates
    //////////////////////

    private void setPlayerState(@PlayerState final int value)
    {
        // The stored value is read only in the Destroyed branch of onPlayerEvent.
        playerState = value;
    }

    // Source-only marker for the player state ints; it does not survive compilation.
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerState
    {
    }


    // Resolves the children by id once inflation is done; the presence of a list view decides
    // tablet mode and with it the player width fraction.
    @Override
    protected void onFinishInflate()
    {
        //noinspection ConstantConditions
        player = (FrameLayout) findViewById(playerId);
        detail = findViewById(detailId);

        // Without a list attribute, listView stays null and every tablet-only step in layout and
        // release is skipped.
        if (listId > 0)
        {
            // listView is only on tablet
            listView = findViewById(listId);
        }

        background = findViewById(R.id.bg);
        playerOverlay = findViewById(R.id.overlay);
        // For example, at a width of 2000 px the tablet player is 1200 px and the list 800 px; on
        // a phone the list width is 0.
        playerWidthPercent = (isTabletMode()) ? FloatingPlayerLayout.PLAYER_WIDTH_PERCENT_TABLET : FloatingPlayerLayout.PLAYER_WIDTH_PERCENT_PHONE;

    }

    // Descends through the first child of each single-child group until it finds a group with two
    // or more children; every level it passes must hold exactly one child and that child must be a
    // ViewGroup.
    private ViewGroup getRealContent(ViewGroup element)
    {
        // search for the first view group which has more than one child
        if (element.getChildCount() > 1)
        {
            return element;
        }
        return getRealContent((ViewGroup) element.getChildAt(0));
    }

    public void setFloatingPlayerEvent(final FloatingPlayerEvent event)
    {
        floatingPlayerEvent = event;
    }

    public void setHidePlayer(final boolean state)
    {
        hidePlayer = state;
    }

    // Runs even when dragging is disabled: clears the swipe-away state, restores full opacity
    // after an overlay fade, slides to the top-left corner and notifies both the listener and the
    // bus.
    public void maximize()
    {
        playerIsDestroying = false;
        player.setAlpha(1);
        smoothSlideTo(0f);
        sendMaximizedEvent();
        playerIsMaximized = true;
        BaseApplication.EventBus.post(new PlayerCommand.PlayerSizeChanged(false));
    }

    // Does nothing while dragging is disabled, so a minimize during preparing is dropped rather
    // than queued.
    public void minimize()
    {
        if (enableDrag)
        {
            smoothSlideTo(1f);
            sendMinimizeEvent();
            playerIsMaximized = false;
            BaseApplication.EventBus.post(new PlayerCommand.PlayerSizeChanged(true));
        }
    }

    // Offset 0 targets the top-left corner; any other offset targets a top of maxVerticalRange *
    // offset and a left of portrait width - min(player width, portrait width) / scaleFactor -
    // padding, e.g. 1080 - 540 - 16 = 524. Returns whether an animation started.
    boolean smoothSlideTo(float slideOffset)
    {
        final int topBound = (int) (maxVerticalRange * slideOffset);
        final int leftBound = (slideOffset == 0) ? 0 : screenWidthPortrait - Math.min(getPlayerWidth(), screenWidthPortrait) / scaleFactor - minimizedPadding;

        if (mDragHelper.smoothSlideViewTo(player, leftBound, topBound))
        {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll()
    {
        // Advances the settle animation one frame; each step calls onViewPositionChanged, which
        // relayouts everything.
        if (mDragHelper.continueSettling(true))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // Only ACTION_DOWN reaches the capture test; on it, touches over the player are intercepted so
    // the rest of the gesture comes to onTouchEvent, where the helper processes it.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean interceptTap = false;
        final int action = MotionEventCompat.getActionMasked(ev);

        if (fullscreenMode || osdVisible || !enableDrag || locked)
        {
            return super.onTouchEvent(ev);
        }


        if (action != MotionEvent.ACTION_DOWN)
        {
            mDragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }

        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
        {
            mDragHelper.cancel();
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                touchInitX = x;
                touchInitY = y;
                // Uses the player's current bounds, so a tap on the minimized thumbnail in the
                // corner is intercepted as well.
                interceptTap = mDragHelper.isViewUnder(player, (int) x, (int) y);
                break;


            case MotionEvent.ACTION_MOVE:
                final float adx = Math.abs(x - touchInitX);
                final float ady = Math.abs(y - touchInitY);
                final int slop = mDragHelper.getTouchSlop();

                if (ady > slop && adx > ady)
                {
                    mDragHelper.cancel();
                    return false;
                }
                break;
        }

        return mDragHelper.shouldInterceptTouchEvent(ev) || interceptTap;
    }


    private class DragHelperCallback extends ViewDragHelper.Callback
    {

        @Override
        public boolean tryCaptureView(final View view, final int pointerId)
        {
            return view == player;
        }

        /**
         * Every drag or settle step lands here: it records the top, derives the drag percent,
         * shrinks the video toward the bottom-right corner, fades the background and requests
         * layout so onLayout repositions all the children.
         */
        @Override
        public void onViewPositionChanged(final View changedView, final int left, final int top,
                                          final int dx, final int dy)
        {
            playerActualTopPos = top;

            // For example, a range of 1601 and a top of 800 give about 0.5; the Math.min keeps the
            // percent at 1 even if the top passes the range.
            verticalDragPercent = Math.min(1f, (float) top / maxVerticalRange);

            if (floatingPlayerEvent != null)
            {
                floatingPlayerEvent.onDragPercentChanged(verticalDragPercent);
            }


            if (videoView != null)
            {
                // The pivot is the player's bottom-right corner, and the scale 1 - percent /
                // scaleFactor runs from 1 at the top down to 0.5 when minimized.
                videoView.setPivotX(player.getWidth());
                videoView.setPivotY(player.getHeight());
                videoView.setScale(1.0f - verticalDragPercent / scaleFactor);
                videoView.requestLayout();
            }
            else
            {

                // search childs which depending on player layout (eg. player view, ad layout)
                // to animate/layout this childs
                final ViewGroup realContent = getRealContent(player);
                final int childCount = realContent.getChildCount();

                for (int i = 0; i < childCount; i++)
                {
                    final View child = realContent.getChildAt(i);

                    // The play button and RelativeLayout children are left out here; every other
                    // child is scaled on both axes about its top-left corner.
                    if (child.getId() != R.id.btn_epg_play && !(child instanceof RelativeLayout))
                    {
                        child.setPivotX(0);
                        child.setPivotY(0);
                        child.setScaleX(1.0f - verticalDragPercent / scaleFactor);
                        child.setScaleY(1.0f - verticalDragPercent / scaleFactor);
                    }

                    // the video view inside a relative layout is scaled separately
                    if (child instanceof RelativeLayout)
                    {
                        final VideoView vv = (VideoView) child.findViewById(R.id.vv_player);

                        if (vv != null)
                        {
                            vv.setPivotX(player.getWidth());
                            vv.setPivotY(player.getHeight());
                            vv.setScale(1.0f - verticalDragPercent / scaleFactor);
                            vv.requestLayout();
                        }
                    }
                }
            }

            // The background goes from opaque when maximized to fully transparent when minimized.
            background.setAlpha(1.0f - verticalDragPercent);

            requestLayout();
        }


        /**
         * Resets the per-gesture axis state, handles a short tap, then chooses between the
         * minimized and maximized targets and finally checks whether a sideways swipe should
         * dismiss the player.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
            enableHorizontalDragging = false;
            horizontalDragDiff = 0;
            verticalDragDiff = 0;
            draggingHorizontally = false;
            draggingVertically = false;

            // essentially it is a click, so we call the view under button
            if ((Calendar.getInstance().getTimeInMillis() - startClickTime) < MAX_CLICK_DURATION)
            {
                // Converts the down point to player-local coordinates; a maximized player sits at
                // 0,0 in onLayout, so no offset is needed there.
                int rcX = (int) (touchInitX - (videoViewIsMinimized() ? player.getLeft() : 0));
                int rcY = (int) (touchInitY - (videoViewIsMinimized() ? player.getTop() : 0));

                if (videoView == null)
                {
                    // The first clickable child of the real content whose hit rect contains the
                    // point gets the click, and the loop stops there.
                    for (int i = 0; i < getRealContent(player).getChildCount(); i++)
                    {
                        final View child = getRealContent(player).getChildAt(i);

                        if (child.isClickable())
                        {
                            final Rect hitRect = new Rect();
                            child.getHitRect(hitRect);

                            if (hitRect.contains(rcX, rcY))
                            {
                                child.callOnClick();
                                break;
                            }
                        }
                    }
                }


                // if you touch the player with finger not moving, we see this
                // as clicking on it, so we toggle the OSD
                if (verticalDragPercent == 0
                        && (yvel == 0 || (touchDiffY < 20 && touchDiffX < 20)))
                {
                    BaseApplication.EventBus.post(new PlayerCommand.ChangeOSDVisibility());
                    return;

                }
                else if (verticalDragPercent == 1.0f
                        && (yvel == 0 || (touchDiffY < 20 && touchDiffX < 20)))
                {
                    // A tap on the fully minimized player restores it, and the settle logic below
                    // is skipped.
                    maximize();
                    return;
                }
            }


            int top;
            int left;

            // video view was released towards the bottom right corner
            // view -> set at minimized position
            // event -> send event to minimize
            // otherwise the player is maximized again
            if (yvel > 0 || yvel == 0 && verticalDragPercent > 0.5f || videoViewIsMinimizedAndDraggedHorizontally())
            {
                // Any downward fling, or no vertical velocity with more than half the drag done,
                // picks the corner; e.g. with a 1080 px width, a 1080 px player and a padding of
                // 16, the left target is 1080 - 540 - 16 = 524.
                top = 0 + maxVerticalRange;
                left = getWidth() - getPlayerWidth() / scaleFactor - minimizedPadding;

                if (playerIsMaximized == true)
                {
                    playerIsMaximized = false;
                    BaseApplication.EventBus.post(new PlayerCommand.PlayerSizeChanged(true));
                    sendMinimizeEvent();
                }
            }
            else
            {
                top = 0;
                left = 0;

                if (playerIsMaximized == false)
                {
                    playerIsMaximized = true;
                    sendMaximizedEvent();
                    BaseApplication.EventBus.post(new PlayerCommand.PlayerSizeChanged(false));
                }
            }

            // destroy player if dragged far enough to the left
            // or to the right
            if (videoViewIsMinimized() && player.getLeft() < (isTabletMode() ? (FloatingPlayerLayout.this.getWidth() - FloatingPlayerLayout.this.player.getWidth() * 1.5 - minimizedPadding) : (FloatingPlayerLayout.this.getWidth() / 4)) - minimizedPadding)
            {
                // On a phone a minimized player whose left edge is below width / 4 - padding is
                // dismissed (254 for 1080 px and a padding of 16); in tablet mode the threshold is
                // width - 1.5 player widths - two paddings.
                playerIsDestroying = true;
                mDragHelper.settleCapturedViewAt(0, top);
                sendDestroyEvent();

            }
            else if (videoViewIsMinimized() && (player.getRight() > FloatingPlayerLayout.this.getWidth() + (FloatingPlayerLayout.this.player.getWidth() / 3)))
            {
                // A right edge more than a third of the player's width past the layout's right
                // edge dismisses it, and the player settles a full player width past that edge.
                playerIsDestroying = true;
                mDragHelper.settleCapturedViewAt(FloatingPlayerLayout.this.getWidth() + (FloatingPlayerLayout.this.player.getWidth()), top);
                sendDestroyEvent();
            }
            else
            {
                try
                {
                    // Any exception from settling is swallowed, which leaves the player where it
                    // was released.
                    mDragHelper.settleCapturedViewAt(left, top);
                }
                catch (Exception e)
                {
                    // ignored
                }
            }

            // The redraw starts computeScroll, which drives the settle started above frame by
            // frame.
            invalidate();
        }


        @Override
        public int getViewHorizontalDragRange(View child)
        {
            // A zero horizontal range makes the helper test only vertical movement against its
            // touch slop; sideways motion still reaches clampViewPositionHorizontal once the
            // player is captured.
            return 0;
        }

        @Override
        public int getViewVerticalDragRange(final View child)
        {
            // While the minimized player sits off its corner, the vertical range is 0 so the
            // sideways swipe is not mixed with vertical motion.
            if (videoViewIsMinimizedAndDraggedHorizontally())
            {
                // no vertical drag while the minimized player is dragged horizontally
                return 0;
            }
            else
            {
                // drag in vertical range
                return maxVerticalRange;
            }
        }

        @Override
        public int clampViewPositionVertical(final View child, final int top, int dy)
        {
            // catch order:
            // 1 - check vertical drag
            // 2 - rollback
            // 3 - check horizontal drag

            verticalDragDiff += dy;
            // With a threshold of 30 px, the maximized player stays at the top until the summed dy
            // reaches 30; upward motion makes the sum negative and keeps it there too.
            if (player.getTop() == 0 && verticalDragDiff < dragThreshold)
            {
                // keep the maximized player at the top
                // until the threshold is reached
                return 0;
            }

            // Returning the last recorded top holds the player on the vertical axis while the
            // gesture has not chosen it.
            if ((enableHorizontalDragging && Math.abs(verticalDragDiff) < dragThreshold) || draggingHorizontally)
            {
                // not catched or still dragging horizontal
                // rollback to actual top position
                return playerActualTopPos;
            }

            // From here on the horizontal clamp returns the current left until release resets the
            // flag.
            draggingVertically = true;

            // vertical area where the drag is allowed
            if (videoViewIsMinimizedAndDraggedHorizontally())
            {
                // While the minimized player is moved sideways, its top is pinned to its minimized
                // position: height - player height - minimizedPadding.
                return getHeight() - player.getHeight() - minimizedPadding;
            }
            else
            {
                // The lower bound uses the current height, which shrinks during the drag: with a
                // height of 1920 and a padding of 16 it is 1297 for a 607 px player and 1601 for a
                // 303 px one, which equals maxVerticalRange.
                int bottom = getHeight() - player.getHeight() - minimizedPadding;
                return Math.min(Math.max(top, 0), bottom);
            }
        }

        /**
         * Moves sideways only in a gesture that began minimized, once the summed dx reaches the
         * threshold in either direction and no vertical drag has begun; otherwise the left edge
         * stays where it is.
         */
        @Override
        public int clampViewPositionHorizontal(final View child, final int left, int dx)
        {
            // catch order:
            // 1 - check horizontal drag
            // 2 - check vertical drag
            // 3 - rollback
            horizontalDragDiff += dx;
            if (enableHorizontalDragging && Math.abs(horizontalDragDiff) >= dragThreshold && !draggingVertically)
            {
                draggingHorizontally = true;
                if (videoViewIsMinimized())
                {
                    //minimize && horizontal drag
                    //keep the player between one player width left of the view and the right border
                    final int min = -player.getWidth();
                    // The player may travel from fully past the left edge to just past the right
                    // edge, so the release logic can detect a dismiss.
                    final int max = FloatingPlayerLayout.this.getWidth();

                    return Math.min(Math.max(min, left), max);
                }
                else
                {
                    //maximized but not vertical drag
                    return left;
                }

            }
            else
            {
                // not catched or still dragging vertical
                // rollback to actual left position
                return player.getLeft();
            }
        }
    }

    // Converts the layout-local point to screen coordinates and tests it against the view's screen
    // rectangle, with the right and bottom edges excluded.
    private boolean isViewHit(View view, int x, int y)
    {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);

        int[] parentLocation = new int[2];
        this.getLocationOnScreen(parentLocation);

        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;

        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth() &&
                screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    private boolean videoViewIsMinimized()
    {
        // Exact match: with a height of 1920 and a padding of 16 the player counts as minimized
        // only when its bottom is at 1904, so every mid-drag position returns false.
        return player.getTop() + player.getHeight() + minimizedPadding == FloatingPlayerLayout.this.getHeight();
    }

    private boolean videoViewIsMinimizedAndDraggedHorizontally()
    {
        // True when the player is at the minimized height but its left edge differs from the
        // corner position width - player width - padding.
        return videoViewIsMinimized() && player.getLeft() != getWidth() - player.getWidth() - minimizedPadding;
    }


    // Feeds every touch to the drag helper, records the down state used later by release, and
    // consumes the event when it lands on the player or on the detail view.
    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        if (fullscreenMode || osdVisible || !enableDrag || locked)
        {
            return super.onTouchEvent(e);
        }

        mDragHelper.processTouchEvent(e);


        final int action = e.getAction();
        final float x = e.getX();
        final float y = e.getY();
        final boolean isUnderPlayer = mDragHelper.isViewUnder(player, (int) x, (int) y);
        boolean isHit = false;

        switch (action & MotionEventCompat.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                touchInitX = x;
                touchInitY = y;
                touchDiffY = 0;
                touchDiffX = 0;
                // Sideways dismissal is possible only in a gesture that starts with the player
                // already minimized.
                enableHorizontalDragging = videoViewIsMinimized();
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;

            case MotionEvent.ACTION_MOVE:

                // distance moved since touch down
                touchDiffY = Math.abs(y - touchInitY);
                touchDiffX = Math.abs(x - touchInitX);

            // With no break after the move case, every move also runs the slop check below.
            case MotionEvent.ACTION_UP:

                float dx = x - touchInitX;
                float dy = y - touchInitY;
                int slop = mDragHelper.getTouchSlop();
                if ((dx * dx + dy * dy) < slop * slop && isUnderPlayer)
                {
                    if (verticalDragPercent != 0f)
                    {
                        isHit = true;

                    }
                }

                break;
        }


        // && binds tighter than ||, so the result is (under the player and hitting it) or hitting
        // the detail view.
        return isUnderPlayer && isViewHit(player, (int) x, (int) y) || isViewHit(detail, (int) x, (int) y);
    }

    private boolean isTabletMode()
    {
        return listView != null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {

        // Children are measured against the full parent specs, and the layout takes the spec sizes
        // as its own size because onLayout positions every child itself.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(
                resolveSizeAndState(width, widthMeasureSpec, 0),
                resolveSizeAndState(height, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The RelativeLayout rules are ignored; each child is placed here from the drag percent,
        // and a minimized player is not laid out at all, so the offsets the drag helper applied to
        // it remain.
        background.layout(0, 0, getWidth(), getHeight());


        if (!videoViewIsMinimized())
        {

            // Player size is full size * (1 - percent / 2): on a 1080 px phone at a percent of 0.5
            // the width is 810 and the height is 455, from a 607 px base.
            l = (int) (getPlayerWidth() - (getPlayerWidth() * (verticalDragPercent / 2))) + getListWidth();
            int view_height = (int) (getPlayerHeight() - (getPlayerHeight() * (verticalDragPercent / 2)));

            if (fullscreenMode)
            {
                player.layout(0, 0, getWidth(), getBottom());
                if (videoView != null)
                    videoView.layout(0, 0, getWidth(), getBottom());
            }
            else if (hidePlayer)
            {
                player.layout(0, 0, getWidth(), 0);
            }
            else
            {

                player.layout(
                        getWidth() - l + getPercentValue(getListWidth()) - getPercentValue(minimizedPadding),
                        Math.min(playerActualTopPos, maxVerticalRange),
                        getWidth() - getListWidth() + getPercentValue(getListWidth()) - getPercentValue(minimizedPadding),
                        Math.min(playerActualTopPos, maxVerticalRange) + view_height);

                // The play button shrinks the same way and stays centred; a 100 px button at a
                // percent of 0.5 becomes 75 px.
                int playButtonWidthAndHeight = playButtonSize - getPercentValue(playButtonSize) / scaleFactor;
                int width = player.getRight() - player.getLeft();
                int height = player.getBottom() - player.getTop();

                // A btn_epg_play view must exist inside the player's real content, or this call
                // fails.
                getRealContent(player).findViewById(R.id.btn_epg_play).layout(width / 2 - playButtonWidthAndHeight / 2, height / 2 - playButtonWidthAndHeight / 2, width / 2 + playButtonWidthAndHeight / 2, height / 2 + playButtonWidthAndHeight / 2);
            }
        }

        // add dragspace and percent value to have smoother dimension effect when dragging the player
        // (but only when tabletmode is true, for phone its not necessary)
        detail.layout(
                getPercentValue(getListWidth()) + ((isTabletMode()) ? getPercentValue(dragSpace) : 0),

                player.getBottom() + getPercentValue(dragSpace),

                getWidth() - getListWidth() +
                        getPercentValue(getListWidth()) +
                        ((isTabletMode()) ? getPercentValue(dragSpace) : 0),

                playerActualTopPos + b + getPercentValue(dragSpace));


        // list is only available in tablet mode
        if (listView != null)
        {
            // The list slides right by its own width plus dragSpace, both scaled by the drag
            // percent; at a percent of 1 with a 2000 px width and an 800 px list, its left edge
            // sits past the right edge of the layout.
            listView.layout(
                    getWidth() - getListWidth() + getPercentValue(getListWidth()) + getPercentValue(dragSpace),
                    0,
                    getWidth() + getPercentValue(getListWidth()) + getPercentValue(dragSpace),

                    playerActualTopPos + b);
        }

        // change player alpha and set overlay position
        if ((videoViewIsMinimized() && draggingHorizontally) || playerIsDestroying)
        {
            // During a swipe-away the player itself is hidden and the overlay is drawn in its
            // place.
            player.setAlpha(0.0f);

            int startPosition = getWidth() - player.getWidth() - minimizedPadding;
            int overlap = player.getLeft() < startPosition ? startPosition - player.getLeft() : player.getLeft() - startPosition;

            // Alpha is (start - distance from start) / start: with a start of 524 and a left of
            // 262 it is 0.5, so the overlay fades as the player moves away from its corner.
            float alpha = (((startPosition - overlap) * 1f) / (startPosition * 1f)) * 1.0f;

            if (alpha > 1)
            {
                alpha = alpha - 1;
            }

            playerOverlay.setAlpha(alpha);

            playerOverlay.layout(
                    player.getLeft(),
                    player.getTop(),
                    player.getRight(),
                    player.getBottom());
        }
        else
        {
            // Otherwise the overlay is collapsed to zero size and the player shown at full
            // opacity.
            playerOverlay.layout(0, 0, 0, 0);
            player.setAlpha(1.0f);
        }



        if (maxVerticalRange == 0)
        {
            // Computed once, from the first layout's height and player height: 1920 - 607 / 2 - 16
            // gives 1601.
            maxVerticalRange = getHeight() - player.getHeight() / scaleFactor - minimizedPadding;
        }

        // screen width in portrait is needed to get opposite view position when switching orientation
        if (screenWidthPortrait == -1)
        {
            // Taken from the first layout's width and kept afterwards, so the minimized left edge
            // stays on the same side after the orientation changes.
            screenWidthPortrait = getWidth();
        }
    }

    private int getPercentValue(int pixel)
    {
        // Scales a pixel distance by the drag percent: 100 px at 0.25 gives 25.
        return (int) (pixel * verticalDragPercent);
    }

    private int getListWidth()
    {
        // 0 on a phone, since the player takes the full width; 800 for a 2000 px tablet.
        return getWidth() - getPlayerWidth();
    }

    private int getPlayerWidth()
    {
        return (int) (getWidth() * playerWidthPercent);
    }

    private int getPlayerHeight()
    {
        // 16:9 height with integer division: 1080 gives 607.
        return (getPlayerWidth() * 9 / 16);
    }

    // Listener for drag progress, which is sent on each position step, and for the three end
    // states, which are sent after a delay.
    public interface FloatingPlayerEvent
    {
        void onDragPercentChanged(float percent);

        void onFloatingPlayerMinimized();

        void onFloatingPlayerMaximized();

        void onFloatingPlayerDestroyed();
    }

    private void sendDestroyEvent()
    {
        // notify the listener after a short delay
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (floatingPlayerEvent != null)
                    floatingPlayerEvent.onFloatingPlayerDestroyed();
            }
        }, 300);
    }

    private void sendMinimizeEvent()
    {
        // Sent 300 ms later, like the destroy notice; the bus event for the size change is posted
        // at once by the caller.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (floatingPlayerEvent != null)
                    floatingPlayerEvent.onFloatingPlayerMinimized();
            }
        }, 300);
    }

    private void sendMaximizedEvent()
    {
        // Delayed by 300 ms like the other notices, and sent by maximize and by a release that
        // restores the player.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (floatingPlayerEvent != null)
                    floatingPlayerEvent.onFloatingPlayerMaximized();
            }
        }, 300);
    }
}
