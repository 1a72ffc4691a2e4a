/*
 * Called by MelleRel.onResult, always on the main thread.
 */
package com.mellerel.openapi;

/**
 * Told each result of the SDK: the module, its function and the result as JSON.
 */
public interface OnMelleRelListener {
    void onMelleRel(String moduleName, String funcName, String result);
}
