/*
 * Shows one channel's current show or a chosen future show: title, time line, channel logo, longer
 * description, and a button that records the show or removes its recording. The host sets the
 * channel with setChannel or onChannelChanged and optionally a future show with setFutureShow.
 * updateDescription runs when the view is created and on onChannelChanged, and fills all views
 * from those two fields. updateRecordingState looks up in the local database whether the show is
 * recorded, and clicks start the add or remove use case; the lookup and each use case's single
 * result feed updateCurrentRecordingId.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.FeatureTagController;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.db.AppDatabase;
import de.ixvoza.mobiletv.model.usecase.AddRecordingUseCase;
import de.ixvoza.mobiletv.model.usecase.RemoveRecordingUseCase;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

public class JetzImTvInfoPhoneFragment extends Fragment {
    @BindView(R.id.txt_epg_current_channel_description)
    TextView mDescriptionTv;
    @BindView(R.id.txt_epg_current_channel_title)
    TextView mTitleTv;
    @BindView(R.id.txt_more_info)
    TextView mMoreInfoTv;
    @BindView(R.id.txt_more_info_title)
    TextView mMoreInfoTitleTv;
    @BindView(R.id.recordTv)
    TextView mRecordTv;
    @BindView(R.id.img_epg_current_channel)
    ImageView mChannelLogoIv;
    @BindView(R.id.scrollview)
    ScrollView mScrollView;
    /**
     * When set, takes precedence over the channel's current show for the description, the title
     * and recording.
     */
    private Show mFutureShow;
    private Channel mChannel;
    /**
     * Holds the add and remove subscriptions and is cleared in onStop, so later ones still work.
     */
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private final AddRecordingUseCase mAddRecordingUseCase = new AddRecordingUseCase();
    private final RemoveRecordingUseCase mRemoveRecordingUseCase = new RemoveRecordingUseCase();
    /**
     * Pending database lookup of the recording state. It is kept outside mCompositeDisposable, so
     * onStop does not clear it; only the next updateRecordingState call disposes it.
     */
    private Disposable mRecordingStateDisposable;
    /**
     * Id of the recording for the show on display, or null when none is known; it decides whether
     * a click records or removes.
     */
    private Long mCurrentRecordingId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_jetzt_im_tv_info, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields set before the view existed are applied here, because setChannel and
        // setFutureShow touch no views themselves.
        updateDescription();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing ends pending add and remove subscriptions when the fragment stops, and their
        // doOnDispose steps re-enable the button.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
    }

    public void setFutureShow(Show show) {
        Timber.d("setFutureShow %s", show);
        mFutureShow = show;
    }

    /**
     * Prefers the future show's description and falls back to the current show's, returning an
     * empty string when neither has content. For example, a future show whose description is empty
     * yields the current show's text.
     */
    private String getMoreInfoDescription() {
        final boolean nextShowHasInfo = mFutureShow != null && mFutureShow.description != null &&
                !TextUtils.isEmpty(mFutureShow.description.content);
        final boolean currentShowHasInfo = mChannel != null && ChannelController.getCurrentShow(mChannel) != null &&
                ChannelController.getCurrentShow(mChannel).description != null &&
                !TextUtils.isEmpty(ChannelController.getCurrentShow(mChannel).description.content);

        String info = "";

        if (nextShowHasInfo) {
            info = mFutureShow.description.content;
        } else if (currentShowHasInfo) {
            info = ChannelController.getCurrentShow(mChannel).description.content;
        }

        return info;
    }

    private void updateDescription() {
        Timber.d("updateDescription");

        String description = getMoreInfoDescription();
        mMoreInfoTv.setText(description);
        // The More info heading is blanked together with an empty description, so no heading
        // stands above empty text.
        mMoreInfoTitleTv.setText(!TextUtils.isEmpty(description) ? getString(R.string.more_info) : "");

        Show showToUseForRecording = mFutureShow != null
                ? mFutureShow
                : ChannelController.getCurrentShow(mChannel);

        // A future show shows its formatted start in purple over several lines. The current show
        // shows its time span, such as 20:15 - 21:45, on a single line.
        if (mFutureShow != null) {
            updateRecordingState(showToUseForRecording);

            final String futureShowFormattedStartDate = DateUtils.formatFutureShowStart(mFutureShow.start);
            mDescriptionTv.setTextColor(getResources().getColor(R.color.time_purple));
            mDescriptionTv.setText(futureShowFormattedStartDate);
            mDescriptionTv.setSingleLine(false);
        } else if (showToUseForRecording != null) {
            updateRecordingState(showToUseForRecording);

            Show currentShow = showToUseForRecording;
            mDescriptionTv.setTextColor(getResources().getColor(R.color.font_color_general));
            mDescriptionTv.setText(String.format(Locale.getDefault(), "%s - %s",
                    Common.extractHourMinFromDateTime(currentShow.start),
                    Common.extractHourMinFromDateTime(currentShow.end)));
            mDescriptionTv.setSingleLine(true);
        } else {
            // Without a show there is nothing to record.
            mRecordTv.setVisibility(View.GONE);
            mDescriptionTv.setText("");
        }

        // Logo and title are only set when there is something to show; otherwise these views keep
        // their previous content.
        if (mChannel != null) {
            BaseApplication.Picasso.load(mChannel.channelLogo).into(mChannelLogoIv);
        }

        if (showToUseForRecording != null) {
            mTitleTv.setText(showToUseForRecording.formatTitle.content);
        } else if (mChannel != null) {
            mTitleTv.setText(mChannel.name);
        }
    }

    private void updateRecordingState(Show show) {
        // Without a channel there is no id to look up, so the button is left as it is.
        if (mChannel == null) {
            return;
        }
        // A lookup still running for an earlier show is dropped, so its result can't overwrite the
        // recording id of the show now on display.
        if (mRecordingStateDisposable != null) {
            mRecordingStateDisposable.dispose();
            mRecordingStateDisposable = null;
        }
        if (FeatureTagController.isNPVRAvailable(mChannel, show)) {
            mRecordTv.setVisibility(View.VISIBLE);
            // The database key is the start in UTC formatted as yyyyMMdd-HHmmss; for example, a
            // 20:15 start at UTC+1 becomes 19:15 UTC and ends in -191500. onRecordClicked converts
            // the start to UTC the same way before recording.
            final DateTime startTime = show.start.withZone(DateTimeZone.UTC);
            // Queried on the io scheduler and delivered on the main thread, where the button is
            // changed. Any error from the lookup is treated as not recorded.
            mRecordingStateDisposable = AppDatabase.getInstance(getActivity().getApplicationContext())
                    .recordingEntityDao()
                    .findByChannelIdAndStartTime(mChannel.id, startTime.toString("yyyyMMdd-HHmmss"))
                    .subscribeOn(Schedulers.io())
                    .map(entity -> entity.recordingId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Long>() {
                        @Override
                        public void onSuccess(Long recordingId) {
                            updateCurrentRecordingId(recordingId);
                        }

                        @Override
                        public void onError(Throwable t) {
                            updateCurrentRecordingId(null);
                        }
                    });
        } else {
            mRecordTv.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the recording id and switches the button between Record and Remove recording. The
     * database lookup and both use case results all report through here.
     */
    private void updateCurrentRecordingId(Long recordingId) {
        mCurrentRecordingId = recordingId;
        mRecordingStateDisposable = null;
        final boolean isRecorded = mCurrentRecordingId != null;
        mRecordTv.setText(isRecorded ? R.string.remove_recording : R.string.record);
    }

    @OnClick(R.id.recordTv)
    void onRecordClicked() {
        // A known recording id means the show is recorded, so the click removes it. Otherwise it
        // records the future show if one is set, or else the channel's current show.
        if (mCurrentRecordingId != null) {
            removeRecording();
        } else if (mChannel != null) {
            final Show show = mFutureShow == null ? ChannelController.getCurrentShow(mChannel) : mFutureShow;
            final DateTime start = show.start.withZone(DateTimeZone.UTC);
            recordShow(mChannel.id, start);
        }
    }

    private void recordShow(int channelId, DateTime start) {
        // Disabled until a result, an error or disposal, so a second tap can't start a second
        // request while one is running. Only this tap's result is taken, so later taps don't
        // handle it again.
        mRecordTv.setEnabled(false);
        // The request starts before the subscription to resultRelay below, and the outcome is read
        // from that relay rather than from this call.
        mAddRecordingUseCase.invoke(getActivity().getApplicationContext(), channelId, start);
        final Disposable disposable = mAddRecordingUseCase.resultRelay
                .take(1)
                .doOnDispose(() -> mRecordTv.setEnabled(true))
                .subscribe(
                        result -> {
                            mRecordTv.setEnabled(true);
                            Timber.d("recordShow result %s", result);
                            if (result instanceof AddRecordingUseCase.Result.Success) {
                                // The new recording id switches the button to removing, so the
                                // next click undoes this recording.
                                updateCurrentRecordingId(((AddRecordingUseCase.Result.Success) result).recordingId);
                                Toast.makeText(getContext(), R.string.recording_added, Toast.LENGTH_LONG).show();
                            } else if (result instanceof AddRecordingUseCase.Result.Failed) {
                                Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
                            }
                        },
                        t -> {
                            mRecordTv.setEnabled(true);
                            Timber.d(t, "recordShow error");
                        });
        mCompositeDisposable.add(disposable);
    }

    private void removeRecording() {
        // Disabled and taking one result for the same reasons as in recordShow. Uses the id known
        // at the time of the click.
        mRecordTv.setEnabled(false);
        mRemoveRecordingUseCase.invoke(getActivity().getApplicationContext(), mCurrentRecordingId);
        final Disposable disposable = mRemoveRecordingUseCase.resultRelay
                .take(1)
                .doOnDispose(() -> mRecordTv.setEnabled(true))
                .subscribe(
                        result -> {
                            mRecordTv.setEnabled(true);
                            Timber.d("removeRecording result %s", result);
                            if (result instanceof RemoveRecordingUseCase.Result.Success) {
                                // Clearing the id lets the next click record the show again.
                                updateCurrentRecordingId(null);
                                Toast.makeText(getContext(), R.string.recording_removed, Toast.LENGTH_LONG).show();
                            } else if (result instanceof RemoveRecordingUseCase.Result.Failed) {
                                Toast.makeText(getContext(), result.message, Toast.LENGTH_LONG).show();
                            }
                        },
                        t -> {
                            mRecordTv.setEnabled(true);
                            Timber.d(t, "removeRecording error");
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Clears any future show, so a new channel starts with its current show; the views change only
     * on the next updateDescription.
     */
    public void setChannel(Channel channel) {
        Timber.d("setChannel %s", channel);
        mChannel = channel;
        mFutureShow = null;
    }

    /**
     * Only updates the views when a current show exists, even if a future show is on display.
     * Unlike getMoreInfoDescription, this reads only the current show's description.
     */
    public void refreshHeader() {
        Show currentShow = ChannelController.getCurrentShow(mChannel);

        Timber.d("refreshHeader currentShow %s", currentShow);

        if (currentShow != null) {
            mTitleTv.setText(currentShow.formatTitle.content);
            mDescriptionTv.setTextColor(getResources().getColor(R.color.font_color_general));
            mDescriptionTv.setText(String.format(Locale.getDefault(), "%s - %s",
                    Common.extractHourMinFromDateTime(currentShow.start),
                    Common.extractHourMinFromDateTime(currentShow.end)));
            mDescriptionTv.setSingleLine(true);

            // Only the description text is replaced; the More info heading keeps whatever
            // updateDescription set.
            mMoreInfoTv.setText(currentShow.description != null ? currentShow.description.content : "");
        }
    }

    /**
     * Unlike setChannel, this keeps mFutureShow, refreshes the views at once and scrolls back to
     * the top.
     */
    public void onChannelChanged(Channel channel) {
        Timber.d("onChannelChanged %s", channel);
        mChannel = channel;
        updateDescription();
        mScrollView.smoothScrollTo(0, 0);
    }

}
