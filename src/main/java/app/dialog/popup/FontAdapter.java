/*
 * Lists font names in a RecyclerView, drawing each name in its own typeface and marking the one
 * equal to selectedFont with a check icon. A tap on a row passes that row's name to the
 * FontSelectionListener set through setListener. The adapter does not move the check itself, so
 * the selection only changes once setSelectedFont is called and the list is redrawn.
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

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public Context context;
    public List<String> fonts;
    public String selectedFont;
    public FontDialog.FontSelectionListener listener;

    public FontAdapter(Context context, List<String> fonts, String selectedFont) {
        this.context = context;
        this.fonts = fonts;
        this.selectedFont = selectedFont;
    }


    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_font, parent, false);

        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {

        holder.nameView.setText(fonts.get(position));
        holder.nameView.setTypeface(AppUtils.getTypeface(context,(fonts.get(position))));
        // selectedFont must be non-null because equals is called on it; INVISIBLE rather than GONE
        // keeps the icon's space in every row.
        if (selectedFont.equals(fonts.get(position))) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView checkView;
        public LinearLayout rootView;

        public FontViewHolder(View view) {
            super(view);

            nameView = view.findViewById(R.id.item_choose_font_tv);
            checkView = view.findViewById(R.id.item_choose_font_iv_checked);
            rootView = view.findViewById(R.id.item_choose_font_ll_root);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place in the list, so the name
                    // matches the data even after views are recycled; with no listener set the tap
                    // does nothing.
                    String font = fonts.get(getAdapterPosition());
                    if (null != listener) {
                        listener.onFontSelected(font);
                    }
                }
            });
        }
    }

    /**
     * Only stores the name; the check marks move after notifyDataSetChanged, as
     * FontDialog.updateSelectedFont does.
     */
    public void setSelectedFont(String font) {
        this.selectedFont = font;
    }

    public void setListener(FontDialog.FontSelectionListener listener) {
        this.listener = listener;
    }
}
