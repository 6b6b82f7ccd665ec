/*
 * Binds settings rows from a list of headings into a RecyclerView. Row 0 carries a switch for the
 * sticky preference, and rows 0 to 6 get fixed icons by position. Flipping the switch, directly or
 * by tapping row 0, stores the new value through PrefsUtils and reports it to the
 * SettingsListener. Taps on any other row pass the adapter position to that listener. When
 * attached to a RecyclerView, the adapter first reconciles the stored preference with
 * DialogUtils.canShowSticky and then rebinds row 0.
 */
package com.valsavan.hahahaa.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.SettingsActivity;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {

    private List<String> items;
    private SharedPreferences preferences;
    public Activity activity;
    private SettingsActivity.SettingsListener settingsListener;
    /**
     * Last value written by the switch listener, read by a tap on row 0 to choose the opposite
     * state; it starts false and changes only through that listener.
     */
    private boolean stickyEnabled;

    public SettingsAdapter(Activity activity, List<String> items, SettingsActivity.SettingsListener settingsListener) {
        this.items = items;
        this.activity = activity;
        this.settingsListener = settingsListener;
        preferences = PrefsUtils.getPreferences(activity);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder settingsViewHolder, int position) {

        if (position == 0) {
            // A Switch fires its checked-change listener whenever setChecked changes its state, so
            // binding a reused view whose switch differs from the stored value also sets
            // stickyEnabled, rewrites the preference and calls onStickyToggled.
            settingsViewHolder.stickyToggle.setChecked(PrefsUtils.isStickyEnabled(preferences));
            settingsViewHolder.stickyToggle.setVisibility(View.VISIBLE);
        } else {
            // Holders are reused, so a holder that last showed row 0 would keep its switch visible
            // without this.
            settingsViewHolder.stickyToggle.setVisibility(View.GONE);
        }
        if (position == 0) {
            // Resources.getDrawable with a Theme exists from API 21; earlier versions resolve the
            // same drawable through ContextCompat, and each branch below follows this pattern.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.sticky_icon, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.sticky_icon));
            }
        } else if (position == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.upload_icon, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.upload_icon));
            }

        }else if (position == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.fav_settings_icon, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fav_settings_icon));
            }

        }else if (position == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.my_audio_icon, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.my_audio_icon));
            }

        }else if (position == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.profile_icon, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.profile_icon));
            }

        }else if (position == 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.about_icon, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.about_icon));
            }

        }else if (position == 6) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settingsViewHolder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.share_settings, activity.getTheme()));
            } else {
                settingsViewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.share_settings));
            }

        }
        // The position indexes items directly, so the list order must match the icon order above;
        // for example, items.get(5) is the heading drawn next to about_icon.
        settingsViewHolder.headingView.setText(items.get(position));
    }


    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_item_view, viewGroup, false);
        return new SettingsViewHolder(v);
    }

    @Override
    public void onViewRecycled(SettingsViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Rebinds only row 0, the row holding the switch.
     */
    public void refresh() {
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The sticky preference is settled before super.onAttachedToRecyclerView(recyclerView)
        // runs.
        syncStickyState();
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class SettingsViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout parentLayout;
        public ImageView iconView;

        public TextView headingView;
        public Switch stickyToggle;

        public SettingsViewHolder(View v) {
            super(v);

            parentLayout = (LinearLayout) v.findViewById(R.id.settings_item_parent);
            headingView = (TextView) v.findViewById(R.id.tv_settings_heading);
            stickyToggle = (Switch) v.findViewById(R.id.toggle_sticky);
            iconView = (ImageView) v.findViewById(R.id.iv_settings_icon);
            stickyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Runs alike for a direct flip, for a tap on row 0 and for setChecked during
                    // binding.
                    if (isChecked) {
                        stickyEnabled = true;
                    } else {
                        stickyEnabled = false;
                    }
                    PrefsUtils.setStickyEnabled(preferences, isChecked);
                    settingsListener.onStickyToggled(isChecked);
                }
            });
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    if (position == 0) {
                        // Routing the row tap through setChecked makes the checked-change listener
                        // do the storing and the callback; with stickyEnabled true this calls
                        // setChecked(false).
                        stickyToggle.setChecked(!stickyEnabled);
                    } else {
                        settingsListener.onItemClicked(position);
                    }
                }
            });
        }
    }

    /**
     * Keeps the stored value when DialogUtils.canShowSticky allows it and forces it to false
     * otherwise; either way the preference is written again.
     */
    private void syncStickyState() {
        if (DialogUtils.canShowSticky(activity)) {
            if (PrefsUtils.isStickyEnabled(preferences)) {
                PrefsUtils.setStickyEnabled(preferences, true);
            } else {
                PrefsUtils.setStickyEnabled(preferences, false);
            }
        } else {
            PrefsUtils.setStickyEnabled(preferences, false);
        }
        // Makes row 0 re-read the preference so the switch shows the settled value.
        refresh();
    }
}
