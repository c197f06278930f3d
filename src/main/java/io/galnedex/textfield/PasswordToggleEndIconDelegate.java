/*
 * Turns a TextInputLayout's end icon into a toggle that shows or hides a password. initialize sets
 * the icon, its description and a click handler that swaps the edit text between masked and plain
 * text. It then registers the two listeners below and masks the text at once when its input type
 * is a password value. The icon's checked state mirrors plain text, and both the text watcher and
 * the attach listener set it from hasPasswordTransformation.
 */
package io.galnedex.textfield;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.R;

/**
 * Provides a password end icon that allows the password to be visible/hidden.
 */
public class PasswordToggleEndIconDelegate extends EndIconDelegate {

    /**
     * Runs before every text change and sets checked to the inverse of the mask state, so a masked
     * field shows an unchecked icon.
     */
    public final TextWatcher textWatcher =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    endIconView.setChecked(!hasPasswordTransformation(PasswordToggleEndIconDelegate.this));
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {}
            };

    /**
     * Runs when an edit text is attached to the layout: it shows the icon, makes it checkable,
     * syncs its checked state and hooks up the text watcher.
     */
    public final TextInputLayout.OnEditTextAttachedListener onEditTextAttachedListener =
            new TextInputLayout.OnEditTextAttachedListener() {
                @Override
                public void onEditTextAttached(TextInputLayout textInputLayout) {
                    EditText editText = textInputLayout.getEditText();
                    textInputLayout.setEndIconVisible(true);
                    textInputLayout.setEndIconCheckable(true);
                    endIconView.setChecked(!hasPasswordTransformation(PasswordToggleEndIconDelegate.this));
                    // Removing first keeps the watcher from being added twice when this listener
                    // runs again for the same edit text.
                    editText.removeTextChangedListener(textWatcher);
                    editText.addTextChangedListener(textWatcher);
                }
            };

    /**
     * Runs when the layout's end icon mode changes; only a switch to the password toggle mode,
     * with an edit text present, masks the text.
     */
    public final TextInputLayout.OnEndIconChangedListener onEndIconChangedListener =
            new TextInputLayout.OnEndIconChangedListener() {
                @Override
                public void onEndIconChanged(TextInputLayout textInputLayout, int endIconMode) {
                    final EditText editText = textInputLayout.getEditText();
                    if (editText != null && endIconMode == TextInputLayout.END_ICON_PASSWORD_TOGGLE) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        // The watcher removal is posted, so it runs after this callback returns,
                        // from the edit text's message queue.
                        editText.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.removeTextChangedListener(textWatcher);
                                    }
                                });
                    }
                }
            };

    public PasswordToggleEndIconDelegate(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public void initialize() {
        textInputLayout.setEndIconDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(context, R.drawable.design_password_eye));
        textInputLayout.setEndIconContentDescription(
                textInputLayout.getResources().getText(R.string.password_toggle_content_description));
        // Reads the edit text on every click, so it acts on whichever edit text is attached at
        // that moment and does nothing when there is none.
        textInputLayout.setEndIconOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = textInputLayout.getEditText();
                        if (editText == null) {
                            return;
                        }
                        // Retain selection on click of password end icon.
                        int selection = editText.getSelectionEnd();
                        // Masked becomes plain and plain becomes masked; passing null removes any
                        // transformation.
                        if (hasPasswordTransformation(PasswordToggleEndIconDelegate.this)) {
                            editText.setTransformationMethod(null);
                        } else {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // getSelectionEnd gives -1 when there is no selection, and then nothing is
                        // restored.
                        if (selection >= 0) {
                            editText.setSelection(selection);
                        }
                        endIconView.refreshDrawableState();
                    }
                });
        textInputLayout.addOnEditTextAttachedListener(onEditTextAttachedListener);
        textInputLayout.addOnEndIconChangedListener(onEndIconChangedListener);

        EditText editText = textInputLayout.getEditText();
        // The whole input type is compared with each of the four password variation values; any
        // other value leaves the transformation untouched.
        boolean hasPasswordTransformation =
                editText != null
                        && (editText.getInputType() == InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || editText.getInputType() == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
        if (hasPasswordTransformation) {
            // By default, set the EditText to have password transformation.
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * False when the layout has no edit text; otherwise true only while the current transformation
     * is a PasswordTransformationMethod, and a subclass of it counts too.
     */
    public static boolean hasPasswordTransformation(PasswordToggleEndIconDelegate delegate) {
        EditText editText = delegate.textInputLayout.getEditText();
        return editText != null
                && editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }
}
