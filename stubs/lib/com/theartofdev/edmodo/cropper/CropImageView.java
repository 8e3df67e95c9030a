/*
 * Stand-in for Android-Image-Cropper's view class (not served here); only its shape names are used.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum CropShape {
        RECTANGLE, OVAL
    }
}
