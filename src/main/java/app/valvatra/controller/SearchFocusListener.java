/*
 * Focus listener for the movies screen's search box. Gaining focus selects the query text and
 * opens the soft keyboard; losing focus passes focus to activity.focusView.
 */
package app.valvatra.controller;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.media.valvatra.MoviesActivity;

public class SearchFocusListener implements View.OnFocusChangeListener {

    public final MoviesActivity activity;
    public final View searchView;

    public SearchFocusListener(MoviesActivity activity, View searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            int searchSrcTextId = 0;
            if (searchView != null) {
                // The query box is an inner view of the platform SearchView, found through its
                // framework id looked up at runtime. If it is not found, nothing is selected.
                searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                EditText editText = (EditText) searchView.findViewById(searchSrcTextId);
                // With the whole query selected, the next typed character replaces it.
                if (editText != null)
                    editText.selectAll();
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(v.findFocus(), 0);
            if (activity.searchView.getQuery().toString().isEmpty()) {

            }
        } else {
            try {
                // An exception, such as from a null focusView, is printed and ignored.
                activity.focusView.requestFocus();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
