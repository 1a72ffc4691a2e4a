/*
 * Static facade that forwards notch detection, status bar height and notch height queries to the
 * tools object returned by NotchTools.getFullScreenTools().
 */
package com.elvano.shjh;

import com.elvano.shjh.notchtools.NotchTools;

public class AndroidFullScreenAdapter {

    private static String LogTag = "Notch";

    public static boolean isNotchScreen() {
        return NotchTools.getFullScreenTools().isNotchScreen();
    }

    public static int getStatusHeight(){
        return NotchTools.getFullScreenTools().getStatusHeight();
    }

    public static int getNotchHeight() {
        return NotchTools.getFullScreenTools().getNotchHeight();
    }
}
