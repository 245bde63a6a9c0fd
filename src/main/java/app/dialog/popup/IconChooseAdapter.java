/*
 * Binds a list of drawable resource ids to rows with an icon and a check mark, marking the row at
 * selectedPosition. A tap reports the row position to the IconChooseDialog listener, then moves
 * the mark to that row and rebinds everything, so the check moves without the dialog's help.
 * IconChooseDialog can also move the mark through setSelectedPosition.
 */
package app.dialog.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvofen.snap_translate.R;

import java.util.List;

public class IconChooseAdapter extends RecyclerView.Adapter<IconChooseAdapter.IconViewHolder> {

    private List<Integer> icons;
    private IconChooseDialog.OnIconSelectedListener listener;
    /**
     * An index into icons, not a resource id; a value outside 0 to size minus 1 leaves every row
     * unchecked.
     */
    private int selectedPosition;

    public IconChooseAdapter(Context context, List<Integer> icons, int selectedPosition) {
        this.icons = icons;
        this.selectedPosition = selectedPosition;
    }

    public void setListener(IconChooseDialog.OnIconSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not rebind; callers follow it with notifyDataSetChanged.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_choose_icon, parent, false);

        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder vh, int i) {
        // Each entry is used directly as a drawable resource id.
        vh.icon.setImageResource(icons.get(i));

        // Both branches set visibility because recycled holders keep the state of their previous
        // row.
        if (selectedPosition == i) {
            vh.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            vh.checkedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView checkedIcon;
        LinearLayout rootLayout;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_choose_icon_iv_icon);
            checkedIcon = itemView.findViewById(R.id.item_choose_icon_iv_checked);
            rootLayout = itemView.findViewById(R.id.item_choose_icon_ll_root);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (listener != null) {
                        // The listener hears the position before the mark moves, so during the
                        // callback selectedPosition still holds the old value.
                        listener.onIconSelected(pos);
                    }
                    setSelectedPosition(pos);
                    // A full rebind clears the old check and draws the new one in one pass.
                    notifyDataSetChanged();
                }
            });
        }
    }

}
