/*
 * Filters the history list as the home search box changes. After each edit it reads the whole
 * search text and passes it to the history adapter's filter. Nothing happens while no history
 * fragment exists.
 */
package app.ui.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

import com.mobile.translator.ui.HomeActivity;

public class HomeSearchWatcher implements TextWatcher {
    public final HomeActivity activity;

    public HomeSearchWatcher(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e("onTextChanged:","onTextChanged");
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.e("afterTextChanged:","afterTextChanged");
       if (activity.historyFragment!=null){
           activity.historyFragment.adapter.refreshSource = false;
           // Uses the input's full current text, not only the part that changed.
           activity.historyFragment.adapter.getFilter().filter(activity.searchInput.getText().toString());
       }
    }
}
