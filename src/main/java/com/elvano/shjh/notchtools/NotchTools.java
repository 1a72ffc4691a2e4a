/*
 * Puts the game activity into full screen and answers notch and status-bar questions about its
 * window. One shared instance keeps a weak reference to the activity passed to
 * fullScreenUseStatus, and every query reads that activity. Before that call, or once the activity
 * has been collected, the queries give 0 or false. Notch sizes come from the decor view's root
 * window insets, which exist only from Android P.
 */
package com.elvano.shjh.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * Full screen for the game activity, and the notch and status bar sizes of its window.
 */
public class NotchTools {
    private static final NotchTools fullScreenTools = new NotchTools();
    /**
     * The reference is weak, so the shared instance never keeps a finished activity alive.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);

    public static NotchTools getFullScreenTools() {
        return fullScreenTools;
    }

    /**
     * Makes the activity's window full screen, drawn into the notch area, and remembers the
     * activity for the size queries.
     */
    public void fullScreenUseStatus(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The edited attributes take effect only when they are set back on the window.
            window.setAttributes(params);
        }
        // Immersive sticky lets bars that are swiped in hide again by themselves, and the layout
        // flags let the content extend under them.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public boolean isNotchScreen() {
        return cutout() != null;
    }

    /**
     * The status bar height in pixels from the system resource; 0 before full screen is set up.
     */
    public int getStatusHeight() {
        Activity current = activity.get();
        if (current == null) {
            return 0;
        }
        int id = current.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and that maps to a height of 0.
        return id == 0 ? 0 : current.getResources().getDimensionPixelSize(id);
    }

    /**
     * The notch's height (the cutout's top inset) in pixels; 0 without a notch.
     */
    public int getNotchHeight() {
        DisplayCutout cutout = cutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private DisplayCutout cutout() {
        Activity current = activity.get();
        if (current == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // This is null before the decor view is attached, so a query made during onCreate reports
        // no notch.
        WindowInsets insets = current.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
