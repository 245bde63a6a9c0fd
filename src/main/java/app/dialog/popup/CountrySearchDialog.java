/*
 * Shows a searchable list of language names in a centered dialog fragment. create stores the
 * inputs, centerWindow builds a CountryListAdapter over them, and onSearchChanged swaps in a
 * filtered list as the search text changes. A row tap goes through onCountrySelected, which hides
 * the keyboard, reports the name to the caller, moves the tick and dismisses the dialog. The full
 * list in countries is never replaced, so each search filters from all entries.
 */
package app.dialog.popup;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.fragment.CenteredDialogFragment;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CountrySearchDialog extends CenteredDialogFragment {

    public RecyclerView recyclerView;
    private CountryListAdapter adapter;
    public TextView titleView;
    public EditText searchInput;

    private Context context;
    private List<String> countries;
    private String selectedCountry;
    private OnCountrySelectedListener listener;
    private String sortKey;
    private boolean lockEnabled;

    public static CountrySearchDialog create(
            Context context,
            List<String> countries,
            String selectedCountry,
            String sortKey,
            boolean lockEnabled,
            OnCountrySelectedListener listener
    ) {
        // Use create rather than a bare instance, since the fields below are set only here.
        CountrySearchDialog fragment = LanguageSourceDialogFragment.newBuilder().build();
        fragment.context = context;
        fragment.countries = countries;
        fragment.selectedCountry = selectedCountry;
        fragment.lockEnabled = lockEnabled;
        fragment.listener = listener;
        fragment.sortKey = sortKey;

        return fragment;
    }

    @Override
    public void centerWindow() {
        super.centerWindow();

        // setup
        adapter = new CountryListAdapter(context, countries, selectedCountry, sortKey, lockEnabled, (language, position) -> {
            onCountrySelected(language, position);
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // recyclerView must already point at a view when this runs, or this call throws
        // NullPointerException.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void close() {
        this.dismiss();
    }

    /**
     * Works only after centerWindow has created the adapter; each call filters the full list, not
     * the previous result.
     */
    public void onSearchChanged() {
        List<String> filteredCountries = filterCountries(searchInput.getText().toString());
        adapter.setCountries(filteredCountries);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps names whose first search-length characters, lowercased, match the lowercased search, a
     * case-insensitive prefix match: "sp" keeps "Spanish" but not "Esperanto". An empty search
     * keeps every name, names shorter than the search are skipped before substring could run past
     * their end, and a null list gives an empty result.
     */
    public final List<String> filterCountries(String search) {
        List<String> filtered = new ArrayList<>();

        int searchLen = search.length();
        if (this.countries == null) {
            return filtered;
        }

        for (int i = 0; i < this.countries.size(); i++) {
            if (this.countries.get(i).length() < searchLen) {
                continue;
            }
            String substring = this.countries.get(i).toLowerCase().substring(0, searchLen);
            if (substring.contains(search.toLowerCase())) {
                filtered.add(this.countries.get(i));
            }
        }

        return filtered;
    }

    public void hideKeyboard() {
        AppUtils.hideKeyboard(searchInput, getContext());
    }

    /**
     * With no listener nothing happens at all, so the dialog stays open; otherwise the tick is
     * updated just before close.
     */
    private void onCountrySelected(String country, int position) {
        if (this.listener != null) {
            hideKeyboard();
            this.listener.onCountrySelected(country);
            adapter.setSelectedCountry(country);
            adapter.notifyDataSetChanged();
            close();
        }
    }

    public interface OnCountrySelectedListener {
        void onCountrySelected(String country);
    }
}
