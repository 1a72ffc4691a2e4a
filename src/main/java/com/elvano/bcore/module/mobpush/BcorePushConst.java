/*
 * Holds only String constants. Because they are inlined at compile time, a changed value reaches
 * other classes only when those classes are recompiled.
 */
package com.elvano.bcore.module.mobpush;

/**
 * Push function names. They are compile-time constants, so they are the same interned Strings as
 * equal literals and can be compared with ==.
 */
public class BcorePushConst {
    public static final String ADDTAGS = "addTags";
    public static final String DELETETAGS = "deleteTags";
    public static final String CLEANTAGS = "cleanTags";
    public static final String GETTAGS = "getTags";
    public static final String ADDLOCALNOTIFICATION = "addLocalNotification";
}
