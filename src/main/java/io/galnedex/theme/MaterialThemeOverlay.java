/*
 * Builds the context a view is constructed with. It reads materialThemeOverlay from the view's
 * attributes and style, wraps the context in a ContextThemeWrapper with that overlay, and then
 * forces the android:theme or app:theme set on the view on top. Without an overlay, or when the
 * context already carries the same one, the given context is returned as it is.
 */
package io.galnedex.theme;

import androidx.appcompat.view.ContextThemeWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import io.galnedex.R;

/** Class with utility methods related to creating theme overlays. */
public class MaterialThemeOverlay {

  /**
   * wrap reads index 0 as android:theme and index 1 as app:theme.
   */
  public static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[] {android.R.attr.theme, R.attr.theme};
  /**
   * A single attribute, read at index 0, where 0 means there is no overlay.
   */
  public static final int[] MATERIAL_THEME_OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};

  /**
   * Based on the given theme and attributeSet, returns a themed context for the handling and
   * inflation of the view that it is associated with during construction.
   *
   * @param context The current context.
   * @param attributeSet The view's attribute set.
   * @param defStyleAttr The default style attribute.
   * @param defStyleRes The default style resource.
   * @return A themed context to use for View construction.
   */
  public static Context wrap(
      Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    // 0 when materialThemeOverlay is not set, and then the context is returned unchanged.
    TypedArray overlay =
        context.obtainStyledAttributes(attributeSet, MATERIAL_THEME_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    final int themeOverlayResourceId = overlay.getResourceId(0, 0);
    overlay.recycle();
    // Avoids wrapping again when the context is already a ContextThemeWrapper with this overlay id.
    boolean alreadyWrapped =
        context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResourceId;
    if (themeOverlayResourceId != 0 && !alreadyWrapped) {
      // The wrapper keeps the given context as its base, so the overlay adds to that context's
      // theme.
      ContextThemeWrapper themedContext = new ContextThemeWrapper(context, themeOverlayResourceId);
      // android:theme takes precedence over app:theme. It is applied with force, so its values
      // override the overlay's.
      TypedArray theme = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_OVERLAY_ATTRS);
      int themeResourceId = theme.getResourceId(0, 0);
      int appCompatThemeResourceId = theme.getResourceId(1, 0);
      theme.recycle();
      // If no values set through android:theme take on appCompatTheme attribute set through
      // app:theme
      if (themeResourceId == 0) {
        themeResourceId = appCompatThemeResourceId;
      }
      if (themeResourceId != 0) {
        themedContext.getTheme().applyStyle(themeResourceId, true);
      }
      // Returned even when neither theme attribute is set, and then it carries only the overlay.
      return themedContext;
    }
    return context;
  }
}
