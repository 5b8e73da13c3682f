/*
 * Holds a permission name string as a constant that code can reference.
 */
package com.quavalia.shelaah;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quavalia.shelaah.permission.C2D_MESSAGE";
    }

}
