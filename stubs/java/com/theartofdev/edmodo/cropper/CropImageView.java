package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for CropImageView of the Android-Image-Cropper library (com.theartofdev.edmodo.cropper),
 * which no registry serves. The app only names its option enums when it starts a crop; only the
 * values the app passes.
 */
public class CropImageView {

    /** Whether a crop frame shows guide lines; this stand-in shows no crop frame. */
    public enum Guidelines {
        ON
    }

    /** The shape cut out; a rectangle is what CropImageActivity produces. */
    public enum CropShape {
        RECTANGLE
    }
}
