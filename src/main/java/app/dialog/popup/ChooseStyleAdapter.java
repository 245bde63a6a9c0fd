/*
 * RecyclerView adapter that shows one row per style, painting each row with the matching
 * background from AppUtils and a white or black label. The selected row shows a check icon. A row
 * click only reports its position to the listener, so the owner must call setSelectedIndex and
 * then refresh the adapter, as ChooseStyleDialog does.
 */
package app.dialog.popup;

import android.content.Context;
import android.graphics.Color;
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

import java.util.List;

public class ChooseStyleAdapter
    extends RecyclerView.Adapter<ChooseStyleAdapter.StyleViewHolder> {

  public List<Integer> styles;
  public int selectedIndex;
  public ChooseStyleDialog.OnStyleSelectedListener listener;

  public ChooseStyleAdapter(Context context, List<Integer> styles, int selectedIndex) {
    this.styles = styles;

    this.selectedIndex = selectedIndex;
  }

  @Override
  public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
    // Backgrounds are looked up by position in AppUtils rather than in styles; ChooseStyleDialog
    // fills styles from the same getStyleBackgrounds call, so the positions line up.
    holder.label.setBackgroundResource(AppUtils.getStyleBackgrounds().get(position));

    // styles whose index appears as "-index-" get white text
    if (AppUtils.whiteTextStyles.contains("-" + position + "-")) {
      holder.label.setTextColor(Color.WHITE);
    } else {
      holder.label.setTextColor(Color.BLACK);
    }

    if (selectedIndex == position) {
      holder.checkedIcon.setVisibility(View.VISIBLE);
    } else {
      holder.checkedIcon.setVisibility(View.INVISIBLE);
    }


  }

  @NonNull
  @Override
  public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View item =
        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_style, parent, false);

    return new StyleViewHolder(item);
  }

  public class StyleViewHolder extends RecyclerView.ViewHolder {
    public TextView label;
    public ImageView checkedIcon;
    public LinearLayout root;


    public StyleViewHolder(View itemView) {
      super(itemView);

      label = itemView.findViewById(R.id.item_choose_font_tv);
      checkedIcon = itemView.findViewById(R.id.item_choose_font_iv_checked);
      root = itemView.findViewById(R.id.item_choose_font_ll_root);

      root.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is no longer
            // bound, and that value is passed on unchanged.
            listener.onStyleSelected(getAdapterPosition());
          }

        }
      });

    }
  }

  public void setSelectedIndex(int index) {
    // Does not refresh the list; call notifyDataSetChanged afterwards so the check icon moves.
    this.selectedIndex = index;
  }

  public void setListener(ChooseStyleDialog.OnStyleSelectedListener listener) {
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return styles.size();
  }
}
