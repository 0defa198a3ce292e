/*
 * Shows the recording quota and the recording list in one RecyclerView. setData copies the values
 * and the list and marks the adapter as filled. The item count and view types add a header at the
 * top, and binding maps each later position one step back into the list. Row taps call the
 * listener given at construction.
 */
package de.ixvoza.mobiletv.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.model.smw.Recording;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

/**
 * Recordings list. Once data is set, position 0 is a header with the used and the total recording
 * minutes of the account, and the recordings follow it. A tap on a recording goes to the listener.
 */
public class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnRecordingClickListener {
        void onRecordingClicked(Recording recording);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RECORDING = 1;

    private final OnRecordingClickListener listener;
    /**
     * The adapter owns this copy; setData clears and refills it, so later changes to the caller's
     * list are not seen.
     */
    private final List<Recording> recordings = new ArrayList<>();
    private int accountDurationMinutes;
    private int usedDurationMinutes;
    /**
     * Until the first setData the list shows nothing, not even the header; after setData with an
     * empty list it shows the header alone, a count of 1.
     */
    private boolean hasData;

    public RecordingAdapter(OnRecordingClickListener listener) {
        this.listener = listener;
    }

    public void setData(int accountDurationMinutes, int usedDurationMinutes, List<Recording> recordings) {
        this.accountDurationMinutes = accountDurationMinutes;
        this.usedDurationMinutes = usedDurationMinutes;
        this.recordings.clear();
        this.recordings.addAll(recordings);
        hasData = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Header plus rows, e.g. three recordings give a count of 4.
        return hasData ? recordings.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, so every type check relies on the header staying first.
        return position == 0 ? TYPE_HEADER : TYPE_RECORDING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_recording_header, parent, false));
        }
        return new RecordingViewHolder(inflater.inflate(R.layout.item_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header text uses German number formatting and puts the used minutes first, e.g. 90
        // and 600 give "90 von 600 Minuten belegt". Row positions are shifted past the header, so
        // position 2 binds recordings.get(1).
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).quota.setText(String.format(Locale.GERMANY,
                    "%d von %d Minuten belegt", usedDurationMinutes, accountDurationMinutes));
        } else {
            ((RecordingViewHolder) holder).update(recordings.get(position - 1));
        }
    }

    /**
     * Static because it needs nothing from the adapter, unlike RecordingViewHolder, which reaches
     * the listener.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView quota;

        HeaderViewHolder(View itemView) {
            super(itemView);
            quota = itemView.findViewById(R.id.recording_quota);
        }
    }

    class RecordingViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final TextView status;

        RecordingViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.recording_title);
            time = itemView.findViewById(R.id.recording_time);
            status = itemView.findViewById(R.id.recording_status);
        }

        void update(final Recording recording) {
            title.setText(recording.title);
            time.setText(new DateTime(recording.programStartTime).toString("dd.MM.yyyy HH:mm")
                    + " (" + recording.durationMinutes + " Min.)");
            status.setText(statusText(recording));
            // The listener is set again on every bind, so a recycled row always reports its
            // current recording.
            itemView.setOnClickListener(v -> listener.onRecordingClicked(recording));
        }

        /**
         * AVAILABLE and WAITING get their own labels; every other status is shown as failed.
         */
        private String statusText(Recording recording) {
            switch (recording.status) {
                case AVAILABLE:
                    return "Verfügbar";
                case WAITING:
                    return "Geplant";
                default:
                    return "Fehlgeschlagen";
            }
        }
    }
}
