/*
 * Drives the custom action bar an activity inflates: the constructor sizes it around the status
 * bar, wires the breadcrumb and back view to one listener that either opens the navigation drawer
 * or goes back, and applies colors. setupActionbar sets the title and button visibility per
 * navigation destination, setNavigationIcon flips between root and back mode, and Otto player
 * events lock the drawer during fullscreen. The drawer is looked up after a posted runnable, so
 * the drawer calls check for null; bus registration is guarded so repeated register or unregister
 * calls are harmless.
 */
package de.ixvoza.mobiletv.activity;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.EditFavoritesEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.DaySelectorLayout;
import de.ixvoza.mobiletv.widget.PicassoTextView;

public final class ActionBarManager {



    protected final FragmentActivity activity;

    private RelativeLayout actionBarRootLayout;

    private View btnReminder;
    private View btnEditFavorites;
    private TextView textBreadcrumb;
    private PicassoTextView actionbarTitle;
    private ImageView leftIcon;

    private DaySelectorLayout actionbarSelectDay;

    private DrawerLayout drawerLayout;

    /**
     * True while the left icon is the hamburger; the shared click listener opens the drawer when
     * true and calls onBackPressed when false.
     */
    private boolean isRootUi = true;
    /**
     * Tracks bus registration so register and unregister stay paired; Otto throws when
     * unregistering an object that is not registered.
     */
    private boolean busRegistered = false;


    ActionBarManager(FragmentActivity activity) {
        this.activity = activity;
        final int statusBarHeight = Common.getStatusBarHeight();
        final int actionBarHeight = Common.getActionBarHeight();

        actionBarRootLayout = (RelativeLayout) activity.findViewById(R.id.action_bar);


        final ImageView actionbarLogo = (ImageView) activity.findViewById(R.id.actionbar_logo);
        // The logo spans the status bar and the action bar, e.g. a 24 px status bar and a 56 px
        // action bar give an 80 px tall logo.
        actionbarLogo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, statusBarHeight + actionBarHeight));

        final RelativeLayout actionbarContent = (RelativeLayout) activity.findViewById(R.id.actionbar_content);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
        // The content row starts below the status bar, matching the logo's extra height.
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        actionbarContent.setLayoutParams(layoutParams);

        textBreadcrumb = (TextView) activity.findViewById(R.id.tv_action_bar_breadcrumb);
        // Both fields come from the same view id, so getActionbarTitle returns the view that
        // setTitle and setupActionbar write.
        actionbarTitle = (PicassoTextView) activity.findViewById(R.id.tv_action_bar_breadcrumb);
        leftIcon = (ImageView) activity.findViewById(R.id.left_icon);

        btnReminder = activity.findViewById(R.id.ib_action_bar_reminder);
        btnEditFavorites = activity.findViewById(R.id.ib_action_bar_edit_favorites);
        actionbarSelectDay = (DaySelectorLayout) activity.findViewById(R.id.day_selector);

        if(btnEditFavorites != null) {
            btnEditFavorites.setOnClickListener(v -> {
                BaseApplication.EventBus.post(new EditFavoritesEvent());
            });
        }

        final View.OnClickListener openNavigationDrawer = v -> {
            if (isRootUi) {
                drawerLayout.openDrawer(Gravity.START);
            } else {
                activity.onBackPressed();
            }
        };
        textBreadcrumb.setOnClickListener(openNavigationDrawer);
        activity.findViewById(R.id.action_bar_back).setOnClickListener(openNavigationDrawer);
        // The listener is also stored as the back view's tag, so code holding the view can invoke
        // the same open-or-back behavior.
        activity.findViewById(R.id.action_bar_back).setTag(openNavigationDrawer);

        // Deferred to the breadcrumb's message queue, so drawerLayout stays null during
        // construction and until that runnable runs.
        textBreadcrumb.post(() -> {
            drawerLayout = (DrawerLayout) activity.findViewById(R.id.dl_main);
        });

        // set status bar color
        setStatusBarColor(activity, (activity.getResources().getColor(R.color.statusbar_color)));
        // Passes a color resource id, which setActionBarMainColor resolves through the resources;
        // a raw color value passed there would be looked up as an id.
        setActionBarMainColor(R.color.actionbar_color);
    }

    public void setupActionbar(int navigationId, boolean showFavoriteButton) {
        // Clears any compound drawables left by an earlier destination before the new title is
        // set.
        textBreadcrumb.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        if (navigationId == R.id.tv_navigation_home) {
            textBreadcrumb.setText("StreamBox");
            setSimpleActionbar(false);

            if (btnEditFavorites != null) {
                // The edit button appears only when the caller allows it and at least one favorite
                // exists.
                if(!showFavoriteButton || !FavoriteManager.getInstance().hasFavorite()) {
                    btnEditFavorites.setVisibility(View.GONE);
                } else {
                    btnEditFavorites.setVisibility(View.VISIBLE);
                }
            }

        } else if (navigationId == R.id.tv_navigation_mobile_tv) {
            textBreadcrumb.setText(R.string.navigation_tv_program);
            // For the TV program the day selector is shown only on tablets.
            setSimpleActionbar(DimensionUtils.isTablet());
        }

        else if (navigationId == R.id.tv_navigation_bundesliga_general) {
            textBreadcrumb.setText("Mediathek");
            setSimpleActionbar(false);
        }

        else if (navigationId == R.id.tv_navigation_info) {
            textBreadcrumb.setText(R.string.navigation_info);
            setSimpleActionbar();
        }

        else if (navigationId == R.id.tv_settings) {
            // Settings changes only the text, leaving button and selector visibility as the
            // previous destination left them.
            textBreadcrumb.setText( R.string.settings );
        } else if (navigationId == R.id.tv_navigation_jetzt_im_tv) {
            // the action bar stays unchanged
        } else {
            setSimpleActionbar();
        }
    }

    private void setSimpleActionbar() {
        setSimpleActionbar(false);
    }

    /**
     * Hides the edit and reminder buttons and resets the day selector to its first item whether it
     * is shown or hidden; each view is null-checked because findViewById returns null when the
     * layout lacks it.
     */
    private void setSimpleActionbar(boolean showActionbarSelectDay) {

        if(btnEditFavorites != null)
            btnEditFavorites.setVisibility(View.GONE);

        if(btnReminder != null)
            btnReminder.setVisibility(View.GONE);

        if (actionbarSelectDay != null) {
            actionbarSelectDay.setVisibility(showActionbarSelectDay ? View.VISIBLE : View.GONE);
            actionbarSelectDay.setSelectedItem(0);
        }
    }

    public PicassoTextView getActionbarTitle()
    {
        return actionbarTitle;
    }

    /**
     * Change the left icon
     * @param showBackIcon back icon or hamburger icon
     */
    public void setNavigationIcon(boolean showBackIcon) {
        // Back mode also locks the drawer closed so a swipe cannot open it; if the drawer is not
        // found yet, only the icon and isRootUi change.
        isRootUi = !showBackIcon;
        leftIcon.setImageResource(showBackIcon ? R.drawable.ic_arrow_back : R.drawable.ic_menu);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(showBackIcon ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Change the lock mode of the navigation drawer
     * @param lockMode LOCK_MODE_UNLOCKED, LOCK_MODE_LOCKED_CLOSED, LOCK_MODE_LOCKED_OPEN
     */
    public void setLockMode(int lockMode) {
        if (drawerLayout != null) {
            // The drawer is closed first, then the mode is applied; the layout is enabled only
            // when the mode is unlocked.
            drawerLayout.closeDrawer(Gravity.START);
            drawerLayout.setDrawerLockMode(lockMode);
            drawerLayout.setEnabled(lockMode == DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /**
     * Returns breadcrumb string
     */
    public String getTitle() {
        return textBreadcrumb.getText().toString();
    }

    /**
     * Change breadcrumb string
     * @param title New breadcrumb string
     */
    public void setTitle(String title) {
        textBreadcrumb.setText(title);
    }

    /**
     * Reacts on player commands
     * @param message The message
     */
    @Subscribe
    public void onPlayerCommand(PlayerCommand message) {
        if (drawerLayout == null) {
            return;
        }

        // Only FullScreen commands act here: entering fullscreen locks the drawer closed and
        // leaving it unlocks it; other PlayerCommand types are ignored.
        if (message instanceof PlayerCommand.FullScreen) {
            if (((PlayerCommand.FullScreen) message).fullScreen) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    void registerListeners() {
        if (!busRegistered) {
            BaseApplication.EventBus.register(this);
            busRegistered = true;
        }
    }

    void unRegisterListeners() {
        if (busRegistered) {
            BaseApplication.EventBus.unregister(this);
            busRegistered = false;
        }
    }

    public DaySelectorLayout getActionbarSelectDay() {
        return actionbarSelectDay;
    }

    private void setStatusBarColor(Activity activity, int statusBarColor) {
        // the status bar is tinted only on API 19 and 20
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // On those versions the status bar is made translucent so the tint manager can draw a
            // colored view behind it.
            setTranslucentStatus(activity);
            SystemBarTintManager mTintManager = new SystemBarTintManager(activity);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setStatusBarTintColor(statusBarColor);
        }
    }

    private void setTranslucentStatus(Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // ORs the flag in so window flags already set stay in place.
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    public void setActionBarMainColor(int color) {
        actionBarRootLayout.setBackgroundColor(activity.getResources().getColor(color));
    }
}
