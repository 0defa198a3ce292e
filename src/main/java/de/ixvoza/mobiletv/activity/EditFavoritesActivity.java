/*
 * Screen for reordering favorites: a RecyclerView shows a FavoriteListAdapter, and an
 * ItemTouchHelper built on the adapter handles drags, which the adapter starts through
 * onStartDrag. Done saves the adapter and posts FavoritesChangedEvent before finishing, cancel
 * finishes without saving, and BaseApplication.EditFav is true from onCreate until onDestroy.
 */
package de.ixvoza.mobiletv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.FavoriteListAdapter;
import de.ixvoza.mobiletv.event.FavoritesChangedEvent;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.draghelper.OnStartDragListener;
import de.ixvoza.mobiletv.util.draghelper.SimpleItemTouchHelperCallback;

import timber.log.Timber;

public class EditFavoritesActivity extends BaseActivity implements OnStartDragListener {
    private ItemTouchHelper mItemTouchHelper;
    private FavoriteListAdapter favoriteListAdapter;

    @BindView(R.id.status_bar_placeholder)
    View statusBarPlaceholder;
    @BindView(R.id.favorite_list)
    RecyclerView favoriteList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("onCreate");
        // Tablets are held in sensor landscape and phones in portrait.
        setRequestedOrientation(DimensionUtils.isTablet() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_edit_favorites);
        ButterKnife.bind(this);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                Common.getStatusBarHeight());
        // The placeholder is as tall as the status bar, keeping the list below it.
        statusBarPlaceholder.setLayoutParams(layoutParams);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The list's own size does not depend on adapter contents, so item changes do not trigger
        // a relayout of the RecyclerView itself.
        favoriteList.setHasFixedSize(true);
        favoriteList.setLayoutManager(layoutManager);

        // The adapter receives this activity, which implements OnStartDragListener.
        favoriteListAdapter = new FavoriteListAdapter(this);
        favoriteList.setAdapter(favoriteListAdapter);

        final ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(favoriteListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(favoriteList);

        BaseApplication.EditFav = true;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Uses the helper created in onCreate, so a drag cannot start before onCreate has run.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.EditFav = false;
    }

    @OnClick(R.id.done)
    public void done() {
        // Saving happens before the event is posted, so subscribers that reload favorites see the
        // saved order.
        favoriteListAdapter.save();
        BaseApplication.EventBus.post(new FavoritesChangedEvent());
        finish();
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        finish();
    }

}
