/*
 * Language search dialog that binds its views through a view-changed notifier instead of finding
 * them directly. onCreate registers the fragment with its own notifier and onCreateView keeps the
 * root view. onViewCreated then fires the notifier, which calls onViewChanged to fetch the list,
 * search box and title from rootView and attach click and text listeners. onDestroyView clears
 * those references, and Builder creates instances that carry the builder's arguments.
 */
package app.dialog.popup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvofen.snap_translate.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.HashMap;

/**
 * Language search dialog; internalFindViewById resolves ids against rootView, which is null before onCreateView and
 * after onDestroyView.
 */
public final class LanguageSourceDialogFragment extends CountrySearchDialog
    implements HasViews, OnViewChangedListener {

  public final OnViewChangedNotifier presenter = new OnViewChangedNotifier();
  public View rootView;

  public LanguageSourceDialogFragment() {
    new HashMap<>();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public final void injectDependencies(final Bundle savedInstanceState) {
    // Registers with whichever notifier is current, so it must run while presenter is installed,
    // as onCreate arranges.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public <T extends View> T internalFindViewById(final int id) {
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override
  public void onViewChanged(final HasViews view) {
    // Lookups yield null while rootView is unset, hence the null checks on root, titleView and
    // edtSearch below.
    recyclerView = view.internalFindViewById(R.id.dialog_language_source_lv_choose);
    searchInput = view.internalFindViewById(R.id.dialog_languag_source_edt_search);
    titleView = view.internalFindViewById(R.id.dialog_languag_source_tv_title);

    View root = view.internalFindViewById(R.id.dialog_language_source_ll_root);
    if (root != null) {
      root.setOnClickListener(v -> close());
    }

    if (titleView != null) {
      titleView.setOnClickListener(v -> hideKeyboard());
    }

    // Looks up the same view as searchInput above; every text change calls onSearchChanged.
    TextView edtSearch = view.internalFindViewById(R.id.dialog_languag_source_edt_search);

    if (edtSearch != null) {
      edtSearch.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
          onSearchChanged();
        }

        @Override
        public void afterTextChanged(final Editable s) {
        }
      });
    }

    centerWindow();
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // swap in this fragment's notifier while registering, then restore the previous one
    OnViewChangedNotifier parent = OnViewChangedNotifier.replaceNotifier(presenter);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restoring the previous notifier means registrations made after this point go to it rather
    // than to presenter.
    OnViewChangedNotifier.replaceNotifier(parent);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);

    // Falls back to inflating dialog_language_source when the superclass supplies no view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.dialog_language_source, container, false);
    }

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing these stops lookups and handlers from reaching views of a destroyed layout; they
    // are filled again on the next onViewCreated.
    rootView = null;
    recyclerView = null;
    searchInput = null;
    titleView = null;
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // rootView was set in onCreateView, so the lookups in onViewChanged find the inflated views.
    presenter.notifyViewChanged(this);
  }

  public static class Builder
      extends org.androidannotations.api.builder.FragmentBuilder<Builder, CountrySearchDialog> {

    public CountrySearchDialog build() {
      LanguageSourceDialogFragment __f = new LanguageSourceDialogFragment();

      // args is the bundle collected by the builder, and it becomes the fragment's arguments.
      __f.setArguments(args);

      return __f;
    }
  }
}
