package b.b.a.b.y;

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
public class r extends m {

    public final TextWatcher d =
            new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    r.this.c.setChecked(!r.e(r.this));
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {}
            };

    public final TextInputLayout.OnEditTextAttachedListener e =
            new TextInputLayout.OnEditTextAttachedListener() {
                @Override
                public void onEditTextAttached(TextInputLayout textInputLayout) {
                    EditText editText = textInputLayout.getEditText();
                    textInputLayout.setEndIconVisible(true);
                    textInputLayout.setEndIconCheckable(true);
                    r.this.c.setChecked(!r.e(r.this));
                    editText.removeTextChangedListener(r.this.d);
                    editText.addTextChangedListener(r.this.d);
                }
            };

    public final TextInputLayout.OnEndIconChangedListener f =
            new TextInputLayout.OnEndIconChangedListener() {
                @Override
                public void onEndIconChanged(TextInputLayout textInputLayout, int endIconMode) {
                    final EditText editText = textInputLayout.getEditText();
                    if (editText != null && endIconMode == 1) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        editText.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        editText.removeTextChangedListener(r.this.d);
                                    }
                                });
                    }
                }
            };

    public r(TextInputLayout textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public void a() {
        a_4.setEndIconDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(b_4, R.drawable.design_password_eye));
        a_4.setEndIconContentDescription(
                a_4.getResources().getText(R.string.password_toggle_content_description));
        a_4.setEndIconOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = a_4.getEditText();
                        if (editText == null) {
                            return;
                        }
                        // Retain selection on click of password end icon.
                        int selection = editText.getSelectionEnd();
                        if (r.e(r.this)) {
                            editText.setTransformationMethod(null);
                        } else {
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (selection >= 0) {
                            editText.setSelection(selection);
                        }
                        c.refreshDrawableState();
                    }
                });
        a_4.addOnEditTextAttachedListener(e);
        a_4.addOnEndIconChangedListener(f);

        EditText editText = a_4.getEditText();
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

    public static boolean e(r delegate) {
        EditText editText = delegate.a_4.getEditText();
        return editText != null
                && editText.getTransformationMethod() instanceof PasswordTransformationMethod;
    }
}
