/*
 * Shows recent search strings in a RecyclerView, one row per list entry, with a header visible on
 * the first row only. A row tap passes an index and the string at that index to the
 * SelectionListener, taking the index from getSuggestionIndex. The adapter keeps the list it was
 * given rather than a copy, so the list's current size sets the row count each time getItemCount
 * is asked.
 */
package com.valsavan.hahahaa.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.listener.SelectionListener;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {

    private List<String> items;
    private SharedPreferences preferences;
    public Activity activity;
    private SelectionListener listener;

    public SuggestionAdapter(Activity activity, List<String> recentlySearchesList, SelectionListener listener) {
        this.items = recentlySearchesList;
        this.activity = activity;
        this.listener = listener;
        preferences = PrefsUtils.getPreferences(activity);
    }

    @Override
    public void onBindViewHolder(SuggestionViewHolder suggestionViewHolder, int position) {
        // Rows are reused, so the header has to be hidden explicitly on every other row or a view
        // that last showed row 0 would keep it.
        if (position == 0) {
            suggestionViewHolder.headerView.setVisibility(View.VISIBLE);
        } else {
            suggestionViewHolder.headerView.setVisibility(View.GONE);
        }
        if (items.size() > 0) {
            suggestionViewHolder.suggestionView.setText(items.get(position));
        } else {
            suggestionViewHolder.suggestionView.setText(activity.getString(R.string.no_suggestions));
        }
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggestion_single_row_layout, viewGroup, false);
        return new SuggestionViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parentLayout;
        public TextView headerView;
        public TextView suggestionView;

        public SuggestionViewHolder(View v) {
            super(v);

            // The whole row layout is the click target, not only the text.
            parentLayout = (LinearLayout) v.findViewById(R.id.suggestion_parent);
            headerView = (TextView) v.findViewById(R.id.tv_header);
            suggestionView = (TextView) v.findViewById(R.id.tv_suggestion_option);

            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while the list is empty.
                    if (items.size() > 0) {
                        int index = getSuggestionIndex();
                        listener.onItemSelected(index, items.get(index));
                    }
                }
            });
        }

        /**
         * One less than getAdapterPosition(). For example, getAdapterPosition() returning 3 makes
         * the listener receive index 2 with items.get(2).
         */
        private int getSuggestionIndex() {
            return getAdapterPosition() - 1;
        }
    }
}
