/*
 * Shows one programme in a dialog with its title, description, channel logo, air time and a 16:9
 * preview area. newInstance packs the show and channel into the arguments, and onCreate unpacks
 * them and decides once whether the show is on air now. That isCurrentShow flag then picks the
 * play button's visibility, how the time line is written and which image fills the preview. The
 * preview is sized in onShow, because the dialog window's width is only known once it is
 * displayed. Pressing play posts a PlayChannelCarusel event on the application event bus and
 * closes the dialog.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DateUtils;

import timber.log.Timber;

public class ShowDetailsDialogFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnShowListener {

    private Show       show;
    private Channel    channel;

    private TextView      showDescription;
    private ImageView     channelLogo;

    private View          actionBar;
    private TextView      title;
    private TextView      date;
    private FrameLayout   playerContainer;
    private ImageView     previewImage;

    private boolean   isCurrentShow;
    private int       playerWidth;
    private int       playerHeight;
    // Picasso holds its targets weakly, so the logo's target is kept here until it loads.
    private Target    logoTarget;

    /**
     * Passing the show and channel through arguments lets a recreated fragment rebuild them in
     * onCreate, so both models must be Serializable and the keys must match the ones read there.
     */
    public static ShowDetailsDialogFragment newInstance(Show show, Channel channel) {
        ShowDetailsDialogFragment fragment = new ShowDetailsDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("show.dialog", show);
        bundle.putSerializable("channel.dialog", channel);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.show = (Show) args.getSerializable("show.dialog");
        this.channel = (Channel) args.getSerializable("channel.dialog");
        // Links the show to its channel before the current-show check runs, so every later use of
        // the show sees it.
        this.show.channel = this.channel;
        this.isCurrentShow = ChannelController.isCurrentShow(show);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View v = inflater.inflate(R.layout.fragment_show_details_dalog, container, false);
        // The action bar belongs to the host activity, not the dialog, and onDestroyView sets it
        // visible again when the dialog's view goes away.
        actionBar = getActivity().findViewById(R.id.action_bar);
        this.showDescription = (TextView) v.findViewById(R.id.txt_show_description);
        this.channelLogo = (ImageView) v.findViewById(R.id.img_show_details_current_channel);
        this.title = (TextView) v.findViewById(R.id.txt_show_details_title);
        this.date = (TextView) v.findViewById(R.id.txt_show_details_description);
        v.findViewById(R.id.img_close_dialog).setOnClickListener(this);
        View play = v.findViewById(R.id.btn_show_details_play);
        play.setOnClickListener(this);
        // Only a show that is airing now can be played from here, so for a future show the button
        // is removed from the layout entirely.
        if (!isCurrentShow) {
            play.setVisibility(View.GONE);
        }


        this.previewImage = (ImageView) v.findViewById(R.id.img_show_details_preview);
        this.playerContainer = (FrameLayout) v.findViewById(R.id.epg_player);

        // Each time the dialog's view is built, the stored fullscreen flag is reset to false;
        // apply writes it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.Instance)
                .edit()
                .putBoolean(Constants.SharedPrefPlayerFullscreen, false)
                .apply();

        // A window feature must be requested before the dialog gets its content, which happens
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Sizing the player is deferred to onShow, where the decor view has been measured.
        getDialog().setOnShowListener(this);

        initView();

        return v;
    }

    /**
     * For a current show the date line holds a single-line start-end range, for example two
     * hour-minute values joined by "-". For a future show it holds DateUtils' start text in
     * purple, and that text may wrap.
     */
    private void initView() {
        this.showDescription.setText(show.description.content);
        BaseApplication.Picasso.load(channel.channelLogo).into(channelLogo);
        this.title.setText(show.formatTitle.content);
        if (isCurrentShow) {
            this.date.setTextColor(getResources().getColor(R.color.font_color_sub_headline));
            this.date.setText(Common.extractHourMinFromDateTime(show.start) + "-" + Common.extractHourMinFromDateTime(show.end));
            this.date.setSingleLine(true);
        } else {
            this.date.setTextColor(getResources().getColor(R.color.time_purple));
            this.date.setText(DateUtils.formatFutureShowStart(show.start));
            this.date.setSingleLine(false);
            this.date.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the channel with null and false as the other event arguments and then dismisses the
     * dialog.
     */
    public void startStream(final Channel channel) {
        final PlayChannelCarusel event = new PlayChannelCarusel(channel, null, false);
        BaseApplication.EventBus.post(event);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_details_play:
                startStream(channel);
                break;
            case R.id.img_close_dialog:
                dismiss();
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        RelativeLayout.LayoutParams  playerLayoutParams =
                (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        // Height is width times 9/16 in integer arithmetic, so the remainder is dropped: a 1080 px
        // wide window gives 9720 / 16 = 607 px.
        playerLayoutParams.height = getDialog().getWindow().getDecorView().getWidth() * 9 / 16;
        this.playerWidth = getDialog().getWindow().getDecorView().getWidth();
        this.playerHeight = playerLayoutParams.height;
        playerContainer.setLayoutParams(playerLayoutParams);

        // Three preview sources, in order: the show's own image, then the channel preview for a
        // show on air now, then the channel logo for a future show.
        if (!TextUtils.isEmpty(show.imageUrl)) {
            previewImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Resizing to the player box with centerInside fits the whole image inside it and
            // keeps its aspect ratio.
            BaseApplication.Picasso.load(show.imageUrl).resize(playerWidth, playerHeight).centerInside().into(previewImage);
        } else {

            if (isCurrentShow) {

                previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BaseApplication.Picasso.load(channel.previewImage).into(previewImage);

            } else {
                previewImage.setScaleType(ImageView.ScaleType.CENTER);

                // Assigning to logoTarget inside the call keeps a strong reference while Picasso
                // loads the bitmap.
                BaseApplication.Picasso.load(channel.channelLogo).into(logoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        int width = 0;
                        int height = 0;
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                        // Example with a 1080x607 player: a 400x100 logo has ratio 4.0, so width
                        // becomes 540 and height 135. A 100x200 logo has ratio 0.5, so height
                        // becomes 303 and width 151.
                        float ratio = (float)width/(float)height;
                        // Scale the logo to half the player size, keeping its aspect ratio
                        if (width >= height) {
                            width = playerWidth/2;
                            height = (int)((float)width/ratio);
                        } else {
                            height = playerHeight/2;
                            width = (int)((float)height * ratio);
                        }
                        // Passing false for filter scales without bilinear filtering.
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                        previewImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }
    }
}
