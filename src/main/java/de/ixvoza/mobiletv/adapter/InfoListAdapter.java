/*
 * Fixed list of five info menu entries whose titles are read from string resources once, in the
 * constructor. Each row's holder receives its title and its position, so the position identifies
 * the entry. getTitles exposes the same array the rows are bound from.
 */
package de.ixvoza.mobiletv.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.viewholder.InfoListItemViewHolder;

public class InfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index order is row order: terms, privacy, youth protection, FAQ, impressum.
     */
    private final String[] titles = new String[5];

    public InfoListAdapter() {
        titles[0] = BaseApplication.Instance.getApplicationContext().getString(R.string.info_menu_terms);
        titles[1] = BaseApplication.Instance.getApplicationContext().getString(R.string.info_menu_privacy);
        titles[2] = BaseApplication.Instance.getApplicationContext().getString(R.string.info_menu_youth_protection);
        titles[3] = BaseApplication.Instance.getApplicationContext().getString(R.string.info_menu_faq);
        titles[4] = BaseApplication.Instance.getApplicationContext().getString(R.string.info_menu_impressum);
    }

    public String[] getTitles() {
        return titles;
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the application object, not from the parent's context.
        LayoutInflater mInflater = (LayoutInflater) BaseApplication.Instance.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        return new InfoListItemViewHolder(mInflater.inflate(R.layout.fragment_info_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((InfoListItemViewHolder) holder).update(titles[position], position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
