package de.ixvoza.mobiletv.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Item view holder class for EPG items.
 */
public class JetztImTvChannelItemViewHolder extends BaseChannelListItemViewHolder {

    @BindView(R.id.img_epg_channel)
    ImageView mChannelLogo;
    @BindView(R.id.img_epg_preview)
    ImageView mChannelSnapshot;
    @BindView(R.id.progress_epg_item)
    ProgressBar mShowProgress;
    @BindView(R.id.txt_epg_item_title)
    TextView mShowTitle;
    @BindView(R.id.txt_progress)
    TextView mShowTime;
    @BindView(R.id.channel_name)
    TextView mChannelName;
    @BindView(R.id.channel_content)
    LinearLayout mChannelContent;
    @BindView(R.id.content_preview)
    FrameLayout mPreviewContent;
    @BindView(R.id.txt_future_show_title)
    TextView mFutureShowTitle;
    private int margin = 0;

    private LinearLayout.LayoutParams previewImageParam;

    /**
     * Creates the view holder.
     *
     * @param view View.
     */
    public JetztImTvChannelItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        margin = mChannelContent.getContext().getResources().getDimensionPixelSize(R.dimen.home_card_margin);
        // Preview width is 40% of the screen width minus the card margin on both sides. With a
        // 1080 px screen and a 16 px margin, that is 432 - 32 = 400 px. It is computed once per
        // holder.
        int width = (int) (DimensionUtils.getScreenWidth(BaseApplication.Instance) * 0.4 - margin * 2);
        // Height keeps a 16:9 ratio with integer division, so the 400 px width above gives 225 px.
        previewImageParam = new LinearLayout.LayoutParams(width, width * 9 / 16);
    }

    /**
     * Updates view of item.
     *
     * @param channel           Channel instance.
     * @param position          Position of channel.
     * @param isLastItem        True for the last row, which gets an extra bottom margin.
     * @param favoritesOnly     Not used here.
     */
    @Override
    public void update(final Channel channel, final int position, final boolean isLastItem, final boolean favoritesOnly, View.OnClickListener onClickListener) {

        BaseApplication.Picasso.load(channel.channelLogo).into(mChannelLogo);
        mChannelLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        mChannelName.setText(channel.name.toUpperCase());

        // Current show
        Show currentShow = ChannelController.getCurrentShow(channel);
        if (currentShow != null) {
            // A channel-level preview image takes precedence; the current show's image is used
            // only when the channel has none.
            if (TextUtils.isEmpty(channel.previewImage)) {
                loadImage(currentShow.imageUrl, mChannelSnapshot);
            } else {
                loadImage(channel.previewImage, mChannelSnapshot);
            }

            mShowProgress.setProgress(Common.calculateProgress(currentShow.start, currentShow.end, DateTime.now()));
            mShowProgress.setVisibility(View.VISIBLE);
            mShowTitle.setText(currentShow.formatTitle.content);
            mShowTitle.setVisibility(View.VISIBLE);
            mShowTime.setText(String.format(Locale.getDefault(), "%s - %s",
                    Common.extractHourMinFromDateTime(currentShow.start),
                    Common.extractHourMinFromDateTime(currentShow.end)));
            mShowTime.setVisibility(View.VISIBLE);
        } else {
            loadImage(channel.previewImage, mChannelSnapshot);
            mShowProgress.setVisibility(View.GONE);
            mShowTime.setVisibility(View.INVISIBLE);
            mShowTitle.setText(channel.name);
        }

        if (DimensionUtils.isTablet()) {
            Show futureShow = ChannelController.getFutureShow(channel);
            // mFutureShowTitle is bound as optional and is null in layouts without that view, so
            // it must be checked before use.
            if (mFutureShowTitle != null && futureShow != null && futureShow.formatTitle != null && !TextUtils.isEmpty(futureShow.formatTitle.content)) {
                mFutureShowTitle.setText(futureShow.formatTitle.content);
            } else if (mFutureShowTitle != null) {
                // A recycled holder must not keep the title of the previous channel's next show.
                mFutureShowTitle.setText("");
            }
        }


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (!DimensionUtils.isTablet()) {
            // Phones lay cards out in two columns. Even positions get a full start margin and a
            // half end margin, odd positions the reverse, so neighbouring cards share one full
            // margin. Positions 0 and 1 have no top margin. With margin 16, position 3 gets 8, 8,
            // 16, 8, or a bottom of 40 with isLastItem.
            int s = position % 2;
            int start = s != 0 ? margin / 2 : margin;
            int top = position <= 1 ? 0 : margin / 2;
            int end = s == 1 ? margin : margin / 2;
            int bottom = margin / 2 + (isLastItem ? margin + margin : 0);
            layoutParams.setMargins(start, top, end, bottom);
        } else {
            layoutParams.setMargins(margin, margin / 2, margin, margin / 2);
            // On tablets the preview frame always gets the fixed 16:9 size computed in the
            // constructor.
            mPreviewContent.setLayoutParams(previewImageParam);
        }

        mChannelContent.setLayoutParams(layoutParams);
        mChannelContent.setOnClickListener(onClickListener);
    }

    private void loadImage(String url, ImageView imageView) {

        // A null or empty url loads the fallback drawable and leaves the view's tag unchanged.
        if (TextUtils.isEmpty(url)) {
            BaseApplication.Picasso
                    .load(R.drawable.channel_no_preview)
                    .into(imageView);
        } else {
            // The tag holds the last requested url. When the same url is bound again, the current
            // image serves as placeholder so the view does not blank while reloading.
            if (imageView.getDrawable() != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                //Reuse the current drawable as placeholder for the same url
                BaseApplication.Picasso
                        .load(url)
                        .placeholder(imageView.getDrawable())
                        .into(imageView);
            } else {
                BaseApplication.Picasso
                        .load(url)
                        .into(imageView);
            }
            // The tag is written after the request so the next call can compare against it.
            imageView.setTag(url);
        }
        // This applies to mChannelSnapshot whatever imageView was passed; every call in this class
        // passes that view.
        mChannelSnapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
