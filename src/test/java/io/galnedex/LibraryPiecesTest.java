/*
 * Checks three library pieces on a Robolectric activity. The auto-complete field must widen once
 * an adapter holding a long item is set, and picking an item must fill the text and close the
 * popup. The password end icon must switch its edit text between hidden and plain text on each
 * click. The theme overlay wrapper must wrap the context only when the attribute set names an
 * overlay. JUnit builds a new test instance per test, so each test gets its own activity and
 * TextInputLayout.
 */
package io.galnedex;

import static org.junit.Assert.*;

import android.text.method.PasswordTransformationMethod;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import com.google.android.material.textfield.TextInputLayout;
import io.galnedex.textfield.MaterialAutoCompleteTextView;
import io.galnedex.textfield.PasswordToggleEndIconDelegate;
import io.galnedex.theme.MaterialThemeOverlay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * setup() takes the activity through create, start and resume, so views added later attach to
     * a live activity.
     */
    final AppCompatActivity activity =
            Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final TextInputLayout layout = new TextInputLayout(activity);

    @Test
    public void autoCompleteGrowsToItemsAndClickSetsText() {
        MaterialAutoCompleteTextView view = new MaterialAutoCompleteTextView(activity, null);
        layout.addView(view);
        activity.setContentView(layout);
        // The field is measured twice with the same wide AT_MOST width and unspecified height,
        // once before the adapter is set and once after, so any growth comes from the items; 5000
        // pixels leaves room for the longer item.
        int atMost = MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST);
        view.measure(atMost, MeasureSpec.UNSPECIFIED);
        int bare = view.getMeasuredWidth();
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"short", "a much longer item than the empty field is wide"}));
        view.measure(atMost, MeasureSpec.UNSPECIFIED);
        assertTrue(view.getMeasuredWidth() > bare);

        // The popup is shown first so the click has a list to act on; afterwards, choosing index 1
        // must both copy that item's text and dismiss the popup.
        view.popup.show();
        view.popup.performItemClick(1);
        assertEquals("a much longer item than the empty field is wide", view.getText().toString());
        assertFalse(view.popup.isShowing());
    }

    @Test
    public void passwordEndIconTogglesHiddenText() {
        EditText editText = new EditText(activity);
        layout.addView(editText);
        // The edit text is added to the layout before the delegate is built and initialized. The
        // first click must set a password transformation and the second must clear it.
        PasswordToggleEndIconDelegate delegate = new PasswordToggleEndIconDelegate(layout);
        delegate.initialize();
        delegate.endIconView.performClick();
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        delegate.endIconView.performClick();
        assertNull(editText.getTransformationMethod());
    }

    @Test
    public void themeOverlayWrapsOnlyWhenNamed() {
        ContextThemeWrapper wrapped = (ContextThemeWrapper) MaterialThemeOverlay.wrap(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay,
                        "@style/ThemeOverlay.MaterialComponents.Dark").build(), 0, 0);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, wrapped.getThemeResId());
        // An empty attribute set, with zero default attribute and style, names no overlay, so wrap
        // must return the very same activity rather than a wrapper.
        assertSame(activity, MaterialThemeOverlay.wrap(activity, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
