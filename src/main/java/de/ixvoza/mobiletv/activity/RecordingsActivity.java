/*
 * Shows the user's recordings in a list, or in a three-column grid on tablets, and lets the user
 * play or remove them. Loading, the play-permission check and removal each go through a use case
 * whose result relay the activity subscribes to. Every subscription is held in one
 * CompositeDisposable: onStop clears it, and onRestart fills it again by loading once more. A
 * click on an available recording runs the permission check and opens a player fragment on
 * success. A click on any other status asks to remove the recording, and a successful removal
 * reloads the list.
 */
package de.ixvoza.mobiletv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.RecordingAdapter;
import de.ixvoza.mobiletv.fragment.RecordingPlayerFragment;
import de.ixvoza.mobiletv.model.smw.Recording;
import de.ixvoza.mobiletv.model.smw.RecordingStatus;
import de.ixvoza.mobiletv.model.smw.RecordingsResponse;
import de.ixvoza.mobiletv.model.usecase.CheckPlayRecordingPermissionUseCase;
import de.ixvoza.mobiletv.model.usecase.GetRecordingsUseCase;
import de.ixvoza.mobiletv.model.usecase.RemoveRecordingUseCase;
import de.ixvoza.mobiletv.util.DimensionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Collections;

import timber.log.Timber;

public class RecordingsActivity extends AppCompatActivity implements RecordingsActivityContract {

    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.noRecordingsTv)
    TextView mNoRecordingsTv;
    @BindView(R.id.loadingView)
    ProgressBar mLoadingView;

    /*===========================================================================*/
    // Members
    /*===========================================================================*/

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Final, so it is set in the constructor; its click callback sends every item click to
     * onRecordingClicked.
     */
    private final RecordingAdapter mRecordingAdapter;
    /**
     * Each use case is created once per activity instance and exposes a resultRelay that the
     * methods below subscribe to after calling invoke.
     */
    private final GetRecordingsUseCase mGetRecordingsUseCase = new GetRecordingsUseCase();
    private final CheckPlayRecordingPermissionUseCase mCheckPlayRecordingPermissionUseCase = new CheckPlayRecordingPermissionUseCase();
    private final RemoveRecordingUseCase mRemoveRecordingUseCase = new RemoveRecordingUseCase();

    /*===========================================================================*/
    // Lifecycle
    /*===========================================================================*/

    public RecordingsActivity() {
        super();
        mRecordingAdapter = new RecordingAdapter(this::onRecordingClicked);
    }

    /*===========================================================================*/
    // Overrides
    /*===========================================================================*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.menu_item_recordings);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        mRecycler.setAdapter(mRecordingAdapter);
        LinearLayoutManager layoutManager;
        // GridLayoutManager extends LinearLayoutManager, so one variable can hold either the
        // three-column tablet grid or the plain list.
        if (DimensionUtils.isTablet()) {
            layoutManager = new GridLayoutManager(this, 3);
            // First item (header) spans the whole row
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Position 0 takes all 3 spans and every other item takes 1, so items 1, 2 and
                    // 3 share the next row.
                    return position == 0 ? 3 : 1;
                }
            });
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        mRecycler.setLayoutManager(layoutManager);

        loadRecordings();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the activity, and the call still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear, not dispose, keeps the composite usable, so later loads and clicks can add to it
        // again.
        mCompositeDisposable.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cleared any running load, so the list is loaded again on return.
        loadRecordings();
    }

    @Override
    public void refreshRecordings() {
        // Reloads the list, and is also called after a successful removal.
        loadRecordings();
    }

    /*===========================================================================*/
    // Methods
    /*===========================================================================*/

    public static void start(Context context) {
        // Launches this screen; no extras are needed.
        context.startActivity(new Intent(context, RecordingsActivity.class));
    }

    private void onRecordingClicked(Recording recording) {
        // Only AVAILABLE recordings can be played; every other status offers removal instead.
        switch (recording.status) {
            case AVAILABLE:
                checkPlayRecordingPermission(recording);
                break;
            default:
                showDeleteRecordingDialog(recording);
                break;
        }
    }

    private void checkPlayRecordingPermission(Recording recording) {
        // Without recordingData the use case decides. With it, playAllowed false blocks play here
        // and shows a reason without calling the use case.
        if (recording.recordingData == null || recording.recordingData.playAllowed) {
            mCheckPlayRecordingPermissionUseCase.invoke(recording);
            // Each click takes one result from the relay, so it answers for the recording clicked only.
            // It subscribes at once, on this thread, before the result is posted to the main thread.
            Disposable subscribe = mCheckPlayRecordingPermissionUseCase.resultRelay
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Any other result type leaves the screen unchanged.
                    if (result instanceof CheckPlayRecordingPermissionUseCase.Result.Success) {
                        showRecordingPlayer(recording);
                    } else if (result instanceof CheckPlayRecordingPermissionUseCase.Result.Failed) {
                        showPlayRecordingDenied();
                    }
                }, throwable -> {
                    // An error on the relay is shown the same way as a denial.
                    showPlayRecordingDenied();
                });
            mCompositeDisposable.add(subscribe);
        } else {
            if (recording.recordingData.playDisallowedReason != null) {
                // Known reason codes get their own message; an unknown code and a null reason both
                // end in the generic not-allowed text.
                switch (recording.recordingData.playDisallowedReason) {
                    case "NOT_ALLOWED_FOR_LOCATION":
                        Toast.makeText(this, R.string.RECORDING_NOT_ALLOWED_FOR_LOCATION, Toast.LENGTH_LONG).show();
                        break;
                    case "AVS_TIMEBASED":
                        Toast.makeText(this, R.string.RECORDING_AVS_TIMEBASED, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        Toast.makeText(this, R.string.RECORDING_NOT_ALLOWED, Toast.LENGTH_LONG).show();
                        break;
                }
            } else {
                showPlayRecordingDenied();
            }
        }
    }

    private void showPlayRecordingDenied() {
        Toast.makeText(this, R.string.RECORDING_NOT_ALLOWED, Toast.LENGTH_LONG).show();
    }

    private void showRecordingPlayer(Recording recording) {
        // Without a stream URL nothing happens, so a successful check can still open no player.
        if (recording.recordingData != null && recording.recordingData.streamUrl != null) {
            String streamUrl = recording.recordingData.streamUrl;
            // A missing license server URL is passed on as an empty string, not null.
            String licenseServerUrl = recording.recordingData.licenseServerUrl != null ? recording.recordingData.licenseServerUrl : "";
            RecordingPlayerFragment playerFragment = RecordingPlayerFragment.newInstance(recording.id, streamUrl, licenseServerUrl);
            // The player replaces whatever is in playerContainer and goes on the back stack, so
            // Back removes it and returns to the list. commitAllowingStateLoss lets the commit go
            // through even after the activity state has been saved.
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.playerContainer, playerFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }
    }

    private void showDeleteRecordingDialog(Recording recording) {
        new AlertDialog.Builder(this)
            .setTitle(R.string.want_to_remove_recording)
            .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                // The dialog closes before the removal starts; its result arrives later through
                // the relay.
                dialog.dismiss();
                removeRecording(recording.id);
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
            .show();
    }

    private void removeRecording(final long id) {
        mRemoveRecordingUseCase.invoke(getApplicationContext(), id);
        // No schedulers are set here, so the callback runs on whatever thread the relay emits on.
        // Each deletion takes one result from the relay, so it shows one message.
        Disposable subscribe = mRemoveRecordingUseCase.resultRelay.take(1).subscribe(result -> {
            Timber.d("removeRecording result %s", result);
            // On success the list reloads so the removed item disappears; a Failed result shows
            // its own message text.
            if (result instanceof RemoveRecordingUseCase.Result.Success) {
                Toast.makeText(this, R.string.recording_removed, Toast.LENGTH_LONG).show();
                refreshRecordings();
            } else if (result instanceof RemoveRecordingUseCase.Result.Failed) {
                Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
            }
        }, throwable -> {
            // Errors are only logged, so the user sees no message in that case.
            Timber.d(throwable, "removeRecording error");
        });

        mCompositeDisposable.add(subscribe);
    }

    private void loadRecordings() {
        // The spinner shows only when the adapter is empty, so a reload keeps the current list on
        // screen without it.
        mLoadingView.setVisibility(mRecordingAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mNoRecordingsTv.setVisibility(View.GONE);

        // invoke returns a Disposable for the running load, kept here so onStop disposes it along
        // with the rest.
        mCompositeDisposable.add(mGetRecordingsUseCase.invoke());
        // Results are handled on the main thread because handleGetRecordingsResult changes views.
        mCompositeDisposable.add(mGetRecordingsUseCase.resultRelay
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleGetRecordingsResult));
    }

    private void handleGetRecordingsResult(GetRecordingsUseCase.Result result) {
        // The spinner hides on every result, success or failure.
        mLoadingView.setVisibility(View.GONE);
        if (result instanceof GetRecordingsUseCase.Result.Success) {
            RecordingsResponse response = ((GetRecordingsUseCase.Result.Success) result).response;
            Timber.d("success %s", response);
            // A null response leaves the adapter and the empty text as they were.
            if (response != null) {

                // Collections.sort is stable. This pass puts unavailable recordings before
                // available ones, and the next pass by creationTime keeps that order only among
                // equal times. After the reverse, times 5 available, 9 available and 5 failed
                // become 9, 5 available, 5 failed: newest first, with available ones first on
                // ties.
                Collections.sort(response.recordings, (recording, recording2) -> {
                    boolean recordingAvailable = recording.status == RecordingStatus.AVAILABLE;
                    boolean recording2Available = recording2.status == RecordingStatus.AVAILABLE;
                    return recordingAvailable == recording2Available ? 0 : recordingAvailable ? 1 : -1;
                });

                Collections.sort(response.recordings, (recording, recording2) -> Long.compare(recording.creationTime, recording2.creationTime));
                Collections.reverse(response.recordings);

                mRecordingAdapter.setData(response.accountDurationMinutes, response.usedDurationMinutes, response.recordings);
                // The empty text is shown after setData, so the adapter still receives the empty
                // list; loadRecordings hid the text beforehand.
                if (response.recordings.isEmpty()) {
                    mNoRecordingsTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (result instanceof GetRecordingsUseCase.Result.Failed) {
            // A failed load is only logged; the spinner is already hidden and the list keeps its
            // old items.
            Timber.d("failed %s", result.message);
        }
    }
}
