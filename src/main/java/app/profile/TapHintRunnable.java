/*
 * Shows a "Tap to connect" popup next to the anchor view, white text on a blue
 * ArrowBubbleDrawable, reaching the activity through the owning ProfileAdapter. As a Runnable it
 * can be posted to run later; each run builds and shows a new popup. The text is measured before
 * showing so the popup can be shifted left by its own width.
 */
package app.profile;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.galnedex.MainActivity;
import io.galnedex.R;

public final class TapHintRunnable implements Runnable {
    public final MainActivity.ProfileAdapter owner;
    public final View anchor;

    @Override
    public final void run() {
        MainActivity activity = this.owner.getMainActivity();
        PopupWindow popupWindow = new PopupWindow(activity);
        TextView hintText = new TextView(activity);
        hintText.setText("Tap to connect");
        hintText.setTextColor(Color.WHITE);
        hintText.setPadding(activity.dpToPx(5), activity.dpToPx(15), activity.dpToPx(5), activity.dpToPx(5));
        popupWindow.setContentView(hintText);

        MainActivity.ArrowBubbleDrawable backgroundDrawable = activity.new ArrowBubbleDrawable(
                activity.getColor(R.color.blue),
                activity.dpToPx(10),
                activity.dpToPx(8),
                0.7f);
        popupWindow.setBackgroundDrawable(backgroundDrawable);
        // With a background drawable set, this lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);

        // Measured UNSPECIFIED, so the text's natural size is known before the popup is shown.
        popupWindow.getContentView().measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        );

        // Example: a hint measuring 120 px where dpToPx(7) returns 14 gives xOffset -134, moving
        // the popup 134 px left of where Gravity.RIGHT alignment would place it against the
        // anchor.
        int xOffset = -popupWindow.getContentView().getMeasuredWidth() - activity.dpToPx(7);
        popupWindow.showAsDropDown(this.anchor, xOffset, 0, Gravity.RIGHT);
    }

    public TapHintRunnable(MainActivity.ProfileAdapter owner, View anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }
}
