package b.b.a.b;

import static org.junit.Assert.*;

import android.text.method.PasswordTransformationMethod;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import b.b.a.b.y.p;
import b.b.a.b.y.r;
import com.google.android.material.textfield.TextInputLayout;
import io.galnedex.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    final AppCompatActivity activity =
            Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final TextInputLayout layout = new TextInputLayout(activity);

    @Test
    public void autoCompleteGrowsToItemsAndClickSetsText() {
        p view = new p(activity, null);
        layout.addView(view);
        activity.setContentView(layout);
        int atMost = MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST);
        view.measure(atMost, MeasureSpec.UNSPECIFIED);
        int bare = view.getMeasuredWidth();
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new String[] {"short", "a much longer item than the empty field is wide"}));
        view.measure(atMost, MeasureSpec.UNSPECIFIED);
        assertTrue(view.getMeasuredWidth() > bare);

        view.e.show();
        view.e.performItemClick(1);
        assertEquals("a much longer item than the empty field is wide", view.getText().toString());
        assertFalse(view.e.isShowing());
    }

    @Test
    public void passwordEndIconTogglesHiddenText() {
        EditText editText = new EditText(activity);
        layout.addView(editText);
        r delegate = new r(layout);
        delegate.a();
        delegate.c.performClick();
        assertTrue(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
        delegate.c.performClick();
        assertNull(editText.getTransformationMethod());
    }

    @Test
    public void themeOverlayWrapsOnlyWhenNamed() {
        ContextThemeWrapper wrapped = (ContextThemeWrapper) b.b.a.b.z.a.a_2.a(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.materialThemeOverlay,
                        "@style/ThemeOverlay.MaterialComponents.Dark").build(), 0, 0);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_Dark, wrapped.getThemeResId());
        assertSame(activity, b.b.a.b.z.a.a_2.a(activity, Robolectric.buildAttributeSet().build(), 0, 0));
    }
}
