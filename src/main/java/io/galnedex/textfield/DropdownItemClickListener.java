/*
 * Handles clicks on rows of the text view's own popup in a fixed order: the row's item becomes the
 * text, the view's item click listener hears of the click, and then the popup closes.
 */
package io.galnedex.textfield;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener of MaterialAutoCompleteTextView's popup: sets the clicked item's text, passes
 * the click on to the view's own
 * listener and dismisses the popup.
 */
public class DropdownItemClickListener implements AdapterView.OnItemClickListener {

    public final MaterialAutoCompleteTextView textView;

    public DropdownItemClickListener(MaterialAutoCompleteTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MaterialAutoCompleteTextView.setTextFromItem(textView, parent.getItemAtPosition(position));
        // Read on each click, so a listener set on the view after construction is still called;
        // null means there is none.
        AdapterView.OnItemClickListener listener = textView.getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
        textView.popup.dismiss();
    }
}
