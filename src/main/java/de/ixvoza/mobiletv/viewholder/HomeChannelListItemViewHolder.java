/*
 * Binds one channel card on the home list: logo, name, the current show's title, times and
 * progress, a preview image, a play icon and a favorite toggle. The constructor sizes the snapshot
 * area once from the display width. update refills the views each time the holder is reused, and
 * in favorites-only mode it hides the whole row for a non-favorite. Images go through loadImage,
 * which stores the last URL as the view's tag to decide whether the current picture can serve as
 * the placeholder.
 */
package de.ixvoza.mobiletv.viewholder;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.event.FavoritesChangedEvent;
import de.ixvoza.mobiletv.managers.FavoriteManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.ClickDebouncer;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;

import org.joda.time.DateTime;

public class HomeChannelListItemViewHolder extends BaseChannelListItemViewHolder {

  @BindView(R.id.root)
  LinearLayout root;

  @BindView(R.id.channel_content)
  LinearLayout mChannelContent;

  @BindView(R.id.channel_logo)
  ImageView mChannelLogo;

  @BindView(R.id.channel_name)
  TextView mChannelName;

  @BindView(R.id.channel_snapshot)
  ImageView mChannelSnapshot;

  @BindView(R.id.channel_play)
  ImageView mChannelPlay;

  @BindView(R.id.show_progress)
  ProgressBar mShowProgress;

  @BindView(R.id.show_title)
  TextView mShowTitle;

  @BindView(R.id.show_time)
  TextView mShowTime;

  @BindView(R.id.snapshot)
  RelativeLayout mSnapshot;

  @BindView(R.id.fav)
  ImageView fav;

  private FavoriteManager favoriteManager = FavoriteManager.getInstance();

  private int margin;

  public HomeChannelListItemViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);

    margin = mChannelContent.getContext().getResources().getDimensionPixelSize(R.dimen.home_card_margin);

    LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mSnapshot.getLayoutParams();
    if(DimensionUtils.isTablet()) {
      // On tablets four cards share the width with five margins: a display of 1280 and a margin of
      // 16 give (1280 - 80) / 4 = 300.
      params1.width = (Common.getDisplayWidth() - (margin * 5)) / 4;
    } else {
      params1.width = Common.getDisplayWidth();
    }
    // The height is 9/16 of the width, a 16:9 box: a width of 300 gives 168 after the int cast of
    // 168.75.
    params1.height = (int) (params1.width * 0.5625F);
    mSnapshot.setLayoutParams(params1);
  }

  @Override
  public void update(Channel channel, int position, final boolean isLastItem, final boolean favoritesOnly, View.OnClickListener onClickListener) {
    // Without favorites-only, every channel is shown; with it, only favorites are shown.
    boolean isFav = !favoritesOnly || favoriteManager.isFavorite(channel.id);

    if(isFav) {
      root.setVisibility(View.VISIBLE);
    } else {
      root.setVisibility(View.GONE);
      // A hidden row returns before any other view is bound, so those views keep what the previous
      // channel left.
      return;
    }

    mSnapshot.setTag(channel);

    boolean isAutoPlay = PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance).getBoolean(Constants.SharedPrefAutoPlay, true);
    boolean isSignedIn = UserController.hasMsisdn();
    // The play icon shows when the user is not signed in, when autoplay is off (the preference
    // defaults to on), or on any tablet.
    boolean isPlayButtonVisible = (!isSignedIn || !isAutoPlay || DimensionUtils.isTablet());

    mChannelPlay.setVisibility(isPlayButtonVisible ? View.VISIBLE : View.GONE);

    BaseApplication.Picasso.load(channel.channelLogo).into(mChannelLogo);
    mChannelLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
    mChannelName.setText(channel.name.toUpperCase());

    Show currentShow = ChannelController.getCurrentShow(channel);

    if (currentShow != null) {
      // With a current show, the channel's preview image is used first and the show's image is the
      // fallback. Without a show, an empty preview makes loadImage use the no-preview drawable.
      if (TextUtils.isEmpty(channel.previewImage)) {
        loadImage(currentShow.imageUrl, mChannelSnapshot);
      } else {
        loadImage(channel.previewImage, mChannelSnapshot);
      }

      mShowProgress.setProgress(Common.calculateProgress(currentShow.start, currentShow.end, DateTime.now()));
      mShowProgress.setVisibility(View.VISIBLE);

      mShowTitle.setText(currentShow.formatTitle.content);
      mShowTitle.setVisibility(View.VISIBLE);

      mShowTime.setText(Common.extractHourMinFromDateTime(currentShow.start) + " - " + Common.extractHourMinFromDateTime(currentShow.end));
      mShowTime.setVisibility(View.VISIBLE);
    } else {
      loadImage(channel.previewImage, mChannelSnapshot);

      mShowTitle.setText(mShowTitle.getContext().getString(R.string.missing_epg_data));
      mShowProgress.setVisibility(View.GONE);
      mShowTime.setVisibility(View.GONE);
    }

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    if(DimensionUtils.isTablet()) {
      // Tablet cards form rows of four by position. Outer edges get the full margin and inner
      // edges half, so two neighbors add up to one margin. With a margin of 16: column 0 gets 16
      // left and 8 right, columns 1 and 2 get 8 and 8, and column 3 gets 8 and 16.
      int rest = position % 4;
      params.setMargins(rest != 0 ? margin /2 : margin, 0, rest == 3 ? margin : margin /2, margin );
    } else {
      params.setMargins(0, 0, 0, margin);
    }
    mChannelContent.setLayoutParams(params);

    ClickDebouncer.setClickListener(mChannelSnapshot, onClickListener);

    fav.setSelected(favoriteManager.isFavorite(channel.id));
    // The favorite state is read again at click time and flipped, and the icon's selected state
    // follows it.
    fav.setOnClickListener(v -> {
      if(favoriteManager.isFavorite(channel.id)) {
        favoriteManager.removeFavorite(channel);
        fav.setSelected(false);
      } else {
        favoriteManager.addFavorite(channel);
        fav.setSelected(true);
      }
      // The event is posted only in favorites-only mode, where a change in favorite status changes
      // which rows update shows.
      if(favoritesOnly) BaseApplication.EventBus.post(new FavoritesChangedEvent());
    });

  }

  public void setVisible(boolean visible) {
    root.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void loadImage(String url, ImageView imageView) {
    if (TextUtils.isEmpty(url)) {
      BaseApplication.Picasso.load(R.drawable.channel_no_preview).into(imageView);
    } else {
      // When the same URL is bound again and a picture is already shown, that picture becomes the
      // placeholder, so the view does not go blank while Picasso loads.
      if (imageView.getDrawable() != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
        BaseApplication.Picasso.load(url).placeholder(imageView.getDrawable()).into(imageView);
      } else {
        BaseApplication.Picasso.load(url).into(imageView);
      }

      // The tag changes only for non-empty URLs. After the no-preview image is shown, the tag
      // still holds the earlier URL.
      imageView.setTag(url);

    }

    // The scale type is set on mChannelSnapshot whatever view was passed in; every caller here
    // passes that view.
    mChannelSnapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
  }
}
