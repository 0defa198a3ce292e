/*
 * Builds and binds one EPG list row for a channel, showing either the show airing now or a fixed
 * requested show. getView inflates the row layout only for a fresh view and keeps its child views
 * in a ViewHolder stored as the view's tag. Every call then fills the title, airtime, progress and
 * images again. onChannelChanged sets the selection state, and for the matching channel it drops
 * the requested show so the row falls back to the live show. updateContent makes the next getView
 * reload the preview image while skipping Picasso's memory cache.
 */
package de.ixvoza.mobiletv.renderables;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.interfaces.EpgRenderable;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.Common;

import org.joda.time.DateTime;

/**
 * EPG list item showing a channel's current show, or a requested show of that channel.
 */
public class ShowRenderable implements EpgRenderable {
    /**
     * Not final because onChannelChanged swaps in the Channel object passed for the same id.
     */
    private Channel channel;
    private final Fragment fragment;
    private final Context context;
    private final LayoutInflater inflater;
    private final Picasso picasso;
    /**
     * Pixel sizes taken from dimension resources and truncated to int; the logo fallback uses the
     * height for both sides, giving a square crop.
     */
    private final int previewImageWidth;
    private final int previewImageHeight;
    private final int selectedBgColor;

    /**
     * Set by onChannelChanged; getView uses it to pick the background colour and the progress
     * drawable.
     */
    private boolean selected;
    /**
     * Set by updateContent and cleared by the next getView, so each updateContent call forces one
     * uncached reload.
     */
    private boolean needPreviewUpdate;
    /**
     * When non-null, this show is displayed instead of the channel's current show until
     * onChannelChanged matches this channel.
     */
    private Show requestedShow;

    public ShowRenderable(Channel channel, Fragment fragment) {
        this.channel = channel;
        this.fragment = fragment;
        context = fragment.getActivity();
        inflater = LayoutInflater.from(context);
        picasso = Picasso.get();
        previewImageWidth = (int)context.getResources().getDimension(R.dimen.epg_list_preview_image_width);
        previewImageHeight = (int)context.getResources().getDimension(R.dimen.epg_list_preview_image_height);
        selectedBgColor = context.getResources().getColor(R.color.selected_box_bg);
    }

    public ShowRenderable(Channel channel, Fragment fragment, Show show){
        this(channel, fragment);
        this.requestedShow = show;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries the holder set as its tag here, which the cast
        // below relies on.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_epg_show_phone, parent, false);

            ViewHolder holder =  new ViewHolder();
            holder.setPreviewImage((ImageView) convertView.findViewById(R.id.img_epg_preview));
            holder.setTitle((TextView) convertView.findViewById(R.id.txt_epg_item_title));
            holder.setProgress((ProgressBar) convertView.findViewById(R.id.progress_epg_item));
            holder.setTime((TextView) convertView.findViewById(R.id.txt_progress));
            holder.setChannel((ImageView) convertView.findViewById(R.id.img_epg_channel));
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        convertView.setBackgroundColor(selected ? selectedBgColor : Color.WHITE);

        // Same choice as getShow(); show may be null when the channel has no current show, and
        // every later use checks for that.
        Show show = requestedShow != null ? requestedShow : ChannelController.getCurrentShow(channel);
        boolean isCurrent = ChannelController.isCurrentShow(show);

        if (isCurrent) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }

        // Content

        holder.title.setText(show != null ? show.formatTitle.content : "");

        // Progress

        int progress = show != null ? Common.calculateProgress(show.start, show.end, DateTime.now()) : 0;
        // Percentage of the show's airtime already elapsed, or 0 without a show, e.g. 25 at 20:15
        // for a 20:00–21:00 show.
        holder.progress.setProgress(progress);
        // Selected rows get a white progress drawable to match the selected background.
        holder.progress.setProgressDrawable(selected ? context.getResources().getDrawable(R.drawable.progressbar_carousel_white) : context.getResources().getDrawable(R.drawable.progress_bar_carusel));

        // Time

        String time = show != null ? Common.extractHourMinFromDateTime(show.start) + " - " + Common.extractHourMinFromDateTime(show.end) : "";
        // Empty when there is no show, otherwise e.g. "20:15 - 21:00".
        holder.time.setText(time);

        // Preview image

        if(needPreviewUpdate) {
            // A requested show that is not on air uses its own image, or the channel logo when it
            // has none; otherwise the channel's live preview is shown. This branch bypasses the
            // memory cache so the reloaded image replaces the old one.
            if(requestedShow != null && !isCurrent) {
                if(show != null && !TextUtils.isEmpty(requestedShow.imageUrl))
                    picasso.load(show.imageUrl).memoryPolicy(MemoryPolicy.NO_CACHE).resize(previewImageWidth, previewImageHeight).centerCrop().into(holder.previewImage);
                else
                    picasso.load(channel.channelLogo).resize(previewImageHeight, previewImageHeight).centerCrop().into(holder.previewImage);
            } else
                picasso.load(channel.previewImage).resize(previewImageWidth, previewImageHeight).centerCrop().memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.previewImage);

            needPreviewUpdate = false;
        } else if(requestedShow != null && !isCurrent){
            if(show != null && !TextUtils.isEmpty(show.imageUrl))
                picasso.load(show.imageUrl).resize(previewImageWidth, previewImageHeight).centerCrop().into(holder.previewImage);
            else
                picasso.load(channel.channelLogo).resize(previewImageHeight, previewImageHeight).centerCrop().into(holder.previewImage);
        } else
            picasso.load(channel.previewImage).resize(previewImageWidth, previewImageHeight).centerCrop().into(holder.previewImage);

        // Channel image

        picasso.load(channel.channelLogo).into(holder.channel);

        return convertView;
    }

    @Override
    public int getViewType() {
        // All rows of this class report the same view type, so the list may recycle any of them
        // into another.
        return EpgViewType.EPG.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public Show getShow() {
        return requestedShow != null ? requestedShow : ChannelController.getCurrentShow(channel);
    }

    @Override
    public void onItemClick() {
        if(fragment instanceof EpgPhoneFragment)
            ((EpgPhoneFragment) fragment).selectChannel(channel,true);
    }

    @Override
    public void onChannelChanged(Channel selected) {
        // Rows are matched by channel id. The matching row takes the new Channel object, forgets
        // its requested show and becomes selected, and every other row is deselected.
        if(channel.id.equals(selected.id)) {
            channel = selected;
            this.requestedShow = null;
            this.selected = true;
        } else
            this.selected = false;
    }

    @Override
    public void updateContent() {
        // Only sets a flag; nothing changes on screen until the adapter calls getView again.
        needPreviewUpdate = true;
    }

    /**
     * Caches the row's child views, filled once when the layout is inflated.
     */
    public static class ViewHolder {
        public ImageView previewImage;
        public TextView title;
        public ProgressBar progress;
        public TextView time;
        public ImageView channel;

        public void setPreviewImage(ImageView previewImage) {
            this.previewImage = previewImage;
        }

        public void setTitle(TextView title) {
            this.title = title;
        }

        public void setProgress(ProgressBar progress) {
            this.progress = progress;
        }

        public void setTime(TextView time) {
            this.time = time;
        }

        public void setChannel(ImageView channel) {
            this.channel = channel;
        }
    }
}
