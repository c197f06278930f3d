package b.b.a.b.y;

import android.content.Context;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * An end icon of a TextInputLayout: the layout, its context and its end icon button.
 */
public abstract class m {

    public final TextInputLayout a_4;
    public final Context b_4;
    public final CheckableImageButton c;

    public m(TextInputLayout textInputLayout) {
        a_4 = textInputLayout;
        b_4 = textInputLayout.getContext();
        c = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);
    }

    /** Sets the end icon up. */
    public abstract void a();
}
