/*
 * Fills list rows with language names, each row showing a flag, a tick on the selected name, a
 * divider line after the row given by the used count for the sort key, and a lock icon, and passes
 * row taps to an OnCountryClickListener. The list, selection, sort key and lock flag all come from
 * the constructor. setCountries and setSelectedCountry swap the list or selection without
 * refreshing, so the caller must follow them with a notify call. Flag codes, the used count and
 * lock state are all looked up in AppUtils while binding.
 */
package app.dialog.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.evvofen.snap_translate.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryViewHolder> {

    /**
     * Row order and count come straight from this list, and tap positions index into it.
     */
    private List<String> countries;
    /**
     * Compared with equals against each name, so a null here ticks no row.
     */
    private String selectedCountry;
    private OnCountryClickListener listener;
    private boolean lockEnabled;
    /**
     * Only passed to AppUtils.getUsedCount to place the divider line.
     */
    private String sortKey;

    public CountryListAdapter(
            Context context,
            List<String> countries,
            String selectedCountry,
            String key,
            boolean lockEnabled,
            OnCountryClickListener listener
    ) {
        this.listener = listener;
        this.countries = countries;
        this.selectedCountry = selectedCountry;
        this.lockEnabled = lockEnabled;
        this.sortKey = key;
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false);

        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder vh, int i) {
        // The name is turned into a code only to pick the flag drawable.
        String code = AppUtils.getLanguageCode(this.countries.get(i));

        vh.nameView.setText(this.countries.get(i));
        vh.flagIcon.setImageResource(AppUtils.getFlagResource(code));

        // Every visibility below is set in both branches because holders are recycled; a tick,
        // line or lock left visible by an earlier row would otherwise stay.
        if (this.countries.get(i).equals(this.selectedCountry)) {
            vh.tickIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the tick's space reserved, unlike the GONE used for the line and the
            // lock.
            vh.tickIcon.setVisibility(View.INVISIBLE);
        }

        // The line goes under the row whose index is one less than the used count: a count of 3
        // puts it below row 2, the third row, and a count of 0 gives -1, so no row shows it.
        if (AppUtils.getUsedCount(this.sortKey) - 1 == i) {
            vh.usedLine.setVisibility(View.VISIBLE);
        } else {
            vh.usedLine.setVisibility(View.GONE);
        }

        // The lock shows only when locking is on, the name is in AppUtils.lockedLanguages and
        // AppUtils.isLanguageUnlocked returns false; every other case hides it.
        if (this.lockEnabled) {
            String country = this.countries.get(i);
            if (AppUtils.lockedLanguages.contains(country)) {
                if (!AppUtils.isLanguageUnlocked(country)) {
                    vh.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    vh.lockIcon.setVisibility(View.GONE);
                }
            } else {
                vh.lockIcon.setVisibility(View.GONE);
            }
        } else {
            vh.lockIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        TextView nameView;
        CircleImageView flagIcon;
        View usedLine;
        ImageView tickIcon;
        ImageView lockIcon;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_sort_webview_ll_root);
            nameView = itemView.findViewById(R.id.item_sort_webview_tv_name);

            flagIcon = itemView.findViewById(R.id.item_sort_webview_iv_move_up);
            lockIcon = itemView.findViewById(R.id.item_sort_webview_iv_lock);
            usedLine = itemView.findViewById(R.id.item_sort_webview_view_line_used);
            tickIcon = itemView.findViewById(R.id.item_sort_webview_iv_tick);

            AppUtils.styleView(rootLayout);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Between a list change and the next layout the position is unknown (-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The name is read at tap time from whatever list the adapter holds now, so
                    // after setCountries the position refers to the filtered list, not the full
                    // one.
                    String country = countries.get(getAdapterPosition());
                    if (listener != null) {
                        listener.onCountryClick(country, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Does not rebind; call notifyDataSetChanged afterwards so the tick moves.
     */
    public void setSelectedCountry(String selectedCountry) {
        this.selectedCountry = selectedCountry;
    }

    /**
     * Replaces the list reference without refreshing, so rows and taps follow the new list only
     * after the caller notifies the adapter.
     */
    public void setCountries(List<String> countries) {
        this.countries = countries;
    }

    /**
     * The position passed is the adapter position of the tapped row in the list held at that
     * moment.
     */
    public interface OnCountryClickListener {
        void onCountryClick(String language, int position);
    }
}
