/*
 * Base for end icon behaviours: the constructor captures the layout, its context and its end icon
 * button once, and subclasses set the icon up in initialize.
 */
package io.galnedex.textfield;

import android.content.Context;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * An end icon of a TextInputLayout: the layout, its context and its end icon button.
 */
public abstract class EndIconDelegate {

    public final TextInputLayout textInputLayout;
    public final Context context;
    public final CheckableImageButton endIconView;

    public EndIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
        context = textInputLayout.getContext();
        // Looked up by the Material end icon id; findViewById gives null when the layout has no
        // such child.
        endIconView = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon);
    }

    /** Sets the end icon up. */
    public abstract void initialize();
}
