/*
 * Shows translation options as an icon with a name, in both the closed spinner and its drop-down
 * list. In compact mode it inflates a smaller layout and hides the name, leaving only the icon.
 */
package app.translation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvofen.snap_translate.R;

import java.util.ArrayList;

public class TranslationAdapter extends ArrayAdapter<TranslationOption> {
    public boolean compact;

    public TranslationAdapter(Context context, ArrayList<TranslationOption> options, boolean compact) {
        super(context, 0, options);
        this.compact = compact;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Used for both the closed view and the drop-down rows. A recycled convertView is kept as is;
     * because compact is fixed for each adapter, it already has the right layout.
     */
    public final View createItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            if (compact) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_translation_small, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_spinner_translation, parent, false);
            }
        }

        ImageView imageViewFlag = convertView.findViewById(R.id.image_view_flag);
        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        TranslationOption currentItem = getItem(position);

        if (currentItem != null) {
            imageViewFlag.setImageResource(currentItem.getIconRes());
            textViewName.setText(currentItem.getName());
            // Visibility is set on every bind because recycled views keep the state from their
            // last item.
            if (compact) {
                textViewName.setVisibility(View.GONE);
            } else {
                textViewName.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }
}
