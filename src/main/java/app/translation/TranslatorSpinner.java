/*
 * Fills a Spinner with four fixed translation options and saves the user's pick in Hawk under
 * "translation" as a position. The selection listener saves the index, can show the option's icon
 * as the spinner background, and tells the caller. Selections made while the spinner is being set
 * up are not reported as user choices.
 */
package app.translation;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import app.util.AppUtils;

import com.evvofen.snap_translate.R;

import java.util.ArrayList;

public class TranslatorSpinner {

    public Context context;
    public Spinner spinner;

    public Boolean showIcon;
    /**
     * False during setup, so the selection fired by the initial setSelection is not taken as a
     * user choice; it becomes true after the first callback.
     */
    public boolean userSelecting = false;
    public SelectionListener listener;


    public interface SelectionListener {
        void onTranslatorSelected(int position);
    }

    public TranslatorSpinner(Context context, Spinner spinner, boolean showIcon, SelectionListener listener) {
        this.context = context;
        this.spinner = spinner;
        this.showIcon = showIcon;
        this.listener = listener;
    }
    /**
     * Call once after construction; it rebuilds the adapter and restores the stored position.
     */
    public void setupSpinner() {
        userSelecting = false;
        ArrayList<String> spinnerList = new ArrayList<>();
        ArrayList<TranslationOption> translationList = new ArrayList<>();

        // The order defines the stored index: 0 to 3 in this order, and index 3 is the offline
        // option handled in the listener.
        translationList.add(new TranslationOption("谷歌翻译", R.drawable.ic_goo));
        translationList.add(new TranslationOption("MyDefault翻译", R.drawable.ic_memory));
        translationList.add(new TranslationOption("AI翻译", R.drawable.ic_ai));
        translationList.add(new TranslationOption("谷歌离线翻译*", R.drawable.ic_goo_off));

        TranslationAdapter adapter = new TranslationAdapter(context, translationList, showIcon);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (userSelecting) {
                    TranslationOption selectedItem = (TranslationOption) parent.getItemAtPosition(position);
                    Hawk.put("translation", position);
                    if (showIcon) {
                        spinner.setBackground(context.getResources().getDrawable(selectedItem.getIconRes()));
                    }

                    if (listener != null) {
                        listener.onTranslatorSelected(position);
                    }
                    // Choosing index 3 also calls AppUtils.onOfflineTranslationSelected after the
                    // listener has been told.
                    if (Hawk.get("translation", 0) == 3){
                        boolean isPremium = Hawk.get("caocap", false);
                        if (!isPremium || true) {
                            AppUtils.onOfflineTranslationSelected(context);
                        } else {
                            Toast.makeText(context, "Premium only", Toast.LENGTH_SHORT).show();
                            Hawk.put("translation", 0);
                            spinner.setSelection(0);
                        }
                    }
                }
                userSelecting = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The stored value must be 0 to 3, or translationList.get throws.
        int storedIndex = Hawk.get("translation", 0);
        if (showIcon) {
            spinner.setBackground(context.getResources().getDrawable(translationList.get(storedIndex).getIconRes()));
        }
        spinner.setSelection(storedIndex);
    }
}
