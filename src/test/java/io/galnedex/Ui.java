/*
 * Shared helpers that act on the screen for the activity tests. Each dialog action first idles the
 * main looper, so a dialog shown by posted work exists. It then takes the latest dialog
 * Robolectric recorded, acts on it, and idles again so click handlers and their posted work finish
 * before assertions.
 */
package io.galnedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.shadows.ShadowDialog;

/** What a person does on a screen: taps the navigation icon, answers the open dialog. */
final class Ui {
    static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button is found among the toolbar's children as the ImageButton
            // holding the navigation icon drawable. A toolbar without such a child gets no click.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                child.performClick();
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types text into the open dialog's text field and presses OK. */
    static void enter(String text) {
        AlertDialog dialog = dialog();
        ((TextInputLayout) dialog.findViewById(R.id.textFieldOutlined)).getEditText().setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** Picks an item of the open single-choice dialog and presses OK. */
    static void choose(int position) {
        AlertDialog dialog = dialog();
        // Position serves as both position and id of the clicked item, selecting that choice
        // before OK is pressed.
        dialog.getListView().performItemClick(null, position, position);
        press(AlertDialog.BUTTON_POSITIVE);
    }
}
