/*
 * Wraps one PopupWindow that sizes to its content, sits on a dark grey background, takes focus and
 * can be closed by a touch outside it. The anchor's context creates the window, and the anchor
 * stays the position reference; subclasses fill the window by calling setContentView from their
 * onCreate override.
 */
package com.valrevex.zippo2;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Popup anchored to a view. Subclasses build their content in onCreate, which runs just before
 * the window shows.
 */
public class FontPopupWindow {

    protected final View anchor;
    private final PopupWindow window;

    public FontPopupWindow(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(0xFF333333));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    protected void onCreate() {
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    /**
     * Shows the window at the anchor, moved by the offsets.
     */
    public void showLikeQuickAction(int xOffset, int yOffset) {
        // The hook runs on every call, not once, so content set there is rebuilt each time the
        // popup is shown.
        onCreate();
        // The offsets are in pixels from the anchor's bottom-left corner.
        window.showAsDropDown(anchor, xOffset, yOffset);
    }

    public void dismiss() {
        window.dismiss();
    }
}
