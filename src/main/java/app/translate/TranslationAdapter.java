/*
 * Shows a list of LangPair entries in a RecyclerView, one row per entry. Each row shows the part
 * of speech followed by a period, then the meaning. setItems swaps in a new list and redraws every
 * row.
 */
package app.translate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.translate.model.LangPair;

import com.evvofen.snap_translate.R;

import java.util.List;

public class TranslationAdapter extends RecyclerView.Adapter<TranslationAdapter.ItemHolder> {
    /**
     * The adapter keeps the caller's list itself and does not copy it. It must not be null,
     * because getItemCount calls size on it.
     */
    public List<LangPair> items;

    public TranslationAdapter(List<LangPair> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // A period is appended to the part of speech, so "noun" is shown as "noun.".
        holder.typeView.setText(items.get(position).getPartOfSpeech() + ".");
        holder.meanView.setText(items.get(position).getMeaning());
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, so RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goo, parent, false);
        return new ItemHolder(v);
    }

    public void setItems(List<LangPair> items) {
        this.items = items;
        // Redraws every row, because there is no diff between the old list and the new one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up both TextViews once per holder, so binding does no view searches.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private TextView typeView;
        private TextView meanView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.item_goo_tv_type);
            meanView = itemView.findViewById(R.id.item_goo_tv_mean);
        }
    }
}
