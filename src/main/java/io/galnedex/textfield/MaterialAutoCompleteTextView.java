/*
 * Auto complete text view that keeps a second popup of its own, fed by the same adapter, and shows
 * it in place of the built-in dropdown while touch exploration is on. Inside a TextInputLayout it
 * reports the layout's hint. When its width spec is AT_MOST, it measures up to 15 adapter rows and
 * widens itself to fit the widest row plus the popup padding and the layout's end icon. Row clicks
 * in that popup go through DropdownItemClickListener, which sets the text through setTextFromItem
 * and closes the popup.
 */
package io.galnedex.textfield;

import androidx.appcompat.widget.ListPopupWindow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.google.android.material.textfield.TextInputLayout;

import io.galnedex.R;
import io.galnedex.theme.MaterialThemeOverlay;

import java.util.Locale;

/**
 * Auto complete text view whose measured width can grow to fit its dropdown items.
 */
public class MaterialAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {

    /**
     * Out-parameter for the popup background's padding in onMeasure.
     */
    public final Rect popupPadding = new Rect();

    /**
     * Second popup anchored to this view; onMeasure also reads its selected row to pick which rows
     * to measure.
     */
    public final ListPopupWindow popup;
    /**
     * May be null, and then showDropDown always uses super's dropdown.
     */
    public final AccessibilityManager accessibilityManager;

    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        // The overlay wrapper has to exist before super runs, so that the view and its superclass
        // resolve attributes from the overlaid theme.
        super(
                MaterialThemeOverlay.wrap(
                        context, attrs, R.attr.autoCompleteTextViewStyle, 0),
                attrs,
                R.attr.autoCompleteTextViewStyle);

        // Reassigned because after super, getContext() returns the wrapped context, which
        // attributes and services must come from.
        context = getContext();

        // Read against the wrapped context, with autoCompleteTextViewStyle and the AppCompat
        // widget style as defaults.
        TypedArray attributes =
                com.google.android.material.internal.ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        com.google.android.material.R.styleable.MaterialAutoCompleteTextView,
                        R.attr.autoCompleteTextViewStyle,
                        R.style.Widget_AppCompat_AutoCompleteTextView);

        // Only an explicit inputType of none removes the key listener, which stops typing from
        // editing the text. An absent attribute leaves it editable.
        if (attributes.hasValue(com.google.android.material.R.styleable.MaterialAutoCompleteTextView_android_inputType)
                && attributes.getInt(com.google.android.material.R.styleable.MaterialAutoCompleteTextView_android_inputType, InputType.TYPE_NULL) == InputType.TYPE_NULL) {
            setKeyListener(null);
        }

        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // Built with the wrapped context, so the popup's style also resolves from the overlaid
        // theme.
        popup = new ListPopupWindow(
                context,
                null,
                R.attr.listPopupWindowStyle,
                0);
        // Modal, so the popup takes focus while it is shown.
        popup.setModal(true);
        popup.setAnchorView(this);
        // The popup does not take the input method, so showing it leaves the keyboard as it is.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);


        // The popup reads from the same adapter as this view. setAdapter sets it again whenever
        // the adapter changes.
        popup.setAdapter(getAdapter());
        popup.setOnItemClickListener(new DropdownItemClickListener(this));

        // Released only after every attribute read above; the array must not be used after
        // recycle.
        attributes.recycle();
    }

    public static void setTextFromItem(MaterialAutoCompleteTextView textView, Object item) {
        // convertSelectionToString lets the adapter's filter decide the text for the item, and
        // false keeps setText from filtering again, so choosing an item does not re-run the
        // dropdown's filter.
        textView.setText(textView.convertSelectionToString(item), false);
    }

    /**
     * Nearest TextInputLayout ancestor at any depth, or null when not inside one.
     */
    public final TextInputLayout findTextInputLayoutAncestor() {
        // Starts at the direct parent and climbs every level, so a layout that wraps this view in
        // inner containers is still found.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof TextInputLayout) {
                return (TextInputLayout) parent;
            }
        }
        // Every caller in this class checks for this null before using the layout.
        return null;
    }

    @Override
    public CharSequence getHint() {
        TextInputLayout textInputLayout = findTextInputLayoutAncestor();
        // When the enclosing layout has its hint enabled, the layout's hint is reported instead of this
        // view's own.
        return textInputLayout != null && textInputLayout.isHintEnabled() ? textInputLayout.getHint() : super.getHint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        TextInputLayout textInputLayout = findTextInputLayoutAncestor();
        // Only on devices whose manufacturer is "meizu" (case-insensitive, English locale), and
        // only when this view has no hint of its own, an empty hint is set.
        if (textInputLayout != null && textInputLayout.isHintEnabled() && super.getHint() == null && Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).equals("meizu")) {
            this.setHint("");
        }

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an AT_MOST width may grow. EXACTLY and UNSPECIFIED keep super's result.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
            // Measured by super above; the final width never drops below this.
            int originalWidth = getMeasuredWidth();
            ListAdapter adapter = getAdapter();
            TextInputLayout textInputLayout = findTextInputLayoutAncestor();
            int additionalWidth = 0;

            // Without an adapter or an enclosing layout, additionalWidth stays 0, and the width is
            // the original one capped at the spec size.
            if (adapter != null && textInputLayout != null) {
                // UNSPECIFIED lets each row report its natural width; the size passed with it is
                // ignored.
                int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
                                // Measure up to 15 items around the selected one.
                int selected = Math.max(0, !popup.isShowing() ? -1 : popup.getSelectedItemPosition());
                // A window of at most 15 items ends at the selection plus 15, clamped to the
                // count. With 40 items and selection 30: end 40, start 25. With 10 items: start 0,
                // end 10. A hidden popup counts as selection 0.
                int end = Math.min(adapter.getCount(), selected + 15);
                // selected is also 0 when a shown popup has no selected row, because its -1 is
                // clamped.
                int start = Math.max(0, end - 15);
                // Starts as type 0, so leading rows of type 0 need no reset.
                int viewType = 0;
                int itemWidth = 0;
                View child = null;
                // Rows run from start inclusive to end exclusive, at most 15 of them.
                for (int position = start; position < end; position++) {
                    int positionType = adapter.getItemViewType(position);
                    // A recycled view is passed on only between items of the same view type.
                    if (positionType != viewType) {
                        child = null;
                        viewType = positionType;
                    }

                    // Reuses the previous view while the type stays the same, so a new view is
                    // made only at each type change.
                    child = adapter.getView(position, child, textInputLayout);
                    // measure() needs layout params, and a fresh adapter view may have none.
                    if (child.getLayoutParams() == null) {
                        child.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    child.measure(widthMeasureSpec2, heightMeasureSpec2);
                    // Keeps the widest row: with rows of 120, 180 and 150 the result is 180.
                    itemWidth = Math.max(itemWidth, child.getMeasuredWidth());
                }

                Drawable popupDrawable = popup.getBackground();
                if (popupDrawable != null) {
                    // The background padding is added so the text is not clipped by the popup
                    // border. popupPadding is reused across passes.
                    popupDrawable.getPadding(popupPadding);
                    itemWidth += popupPadding.left + popupPadding.right;
                }

                // Adds the end icon's measured width: a widest row of 180, padding of 8 and 8, and
                // an icon of 48 give 244.
                additionalWidth = textInputLayout.findViewById(com.google.android.material.R.id.text_input_end_icon).getMeasuredWidth() + itemWidth;
            }

            // Width is max(original, items + end icon), capped at the spec size. With original
            // 200, needed 320 and limit 300, the result is 300.
            setMeasuredDimension(
                    // Width.
                    Math.min(Math.max(originalWidth, additionalWidth), MeasureSpec.getSize(widthMeasureSpec)),
                    getMeasuredHeight());
        }
    }

    @Override
    public <T extends ListAdapter & Filterable> void setAdapter(T adapter) {
        // Super stores the adapter first, and getAdapter then hands the popup that same adapter.
        super.setAdapter(adapter);
        popup.setAdapter(getAdapter());
    }

    @Override
    public void showDropDown() {
        // With touch exploration on, popup.show() is used instead of super's dropdown.
        if (accessibilityManager != null && accessibilityManager.isTouchExplorationEnabled()) {
            popup.show();
        } else {
            super.showDropDown();
        }
    }
}
