/*
 * Package-private set of named camera views, including isometric and default.
 */
package com.melrilix.data;

/**
 * Camera Orientation
 */

enum CAMERA_ORIENTATION {
        FRONT,
        BACK,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        ISOMETRIC,
        DEFAULT

}
