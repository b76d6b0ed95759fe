/*
 * Holds per-scan numbers that Gson serializes under the snake_case keys in the annotations. Four
 * int rectangles, each given as x, y, width and height, sit beside int original dimensions and an
 * int rotation angle. Double pairs cover scales, normalized focal lengths and view angles. Every
 * field is public with a matching getter and setter, and each starts at zero (0 or 0.0) until it
 * is set. Nothing checks or links the values, so consistency between them is up to the caller.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.model;

import com.google.gson.annotations.SerializedName;

public class ExifScanInfo {

    /**
     * The crop_roi rectangle: these four ints share one coordinate space and are written as
     * separate keys, not as a nested object.
     */
    @SerializedName("crop_roi_height")
    public int mCropRoiHeight;
    @SerializedName("crop_roi_width")
    public int mCropRoiWidth;
    @SerializedName("crop_roi_x")
    public int mCropRoiX;
    @SerializedName("crop_roi_y")
    public int mCropRoiY;
    /**
     * The left_edge_roi rectangle, stored in the same x, y, width, height layout as the crop_roi
     * rectangle.
     */
    @SerializedName("left_edge_roi_height")
    public int mLeftEdgeRoiHeight;
    @SerializedName("left_edge_roi_width")
    public int mLeftEdgeRoiWidth;
    @SerializedName("left_edge_roi_x")
    public int mLeftEdgeRoiX;
    @SerializedName("left_edge_roi_y")
    public int mLeftEdgeRoiY;
    /**
     * Double pair for the X and Y axes; any value is accepted, including NaN or infinity, which
     * Gson will not write by default.
     */
    @SerializedName("normalized_focal_length_x_fov")
    public double mNormalizedFocalLengthXFov;
    @SerializedName("normalized_focal_length_y_fov")
    public double mNormalizedFocalLengthYFov;
    /**
     * Original image size as ints; both stay 0 when the caller never sets them.
     */
    @SerializedName("original_height")
    public int mOriginalHeight;
    @SerializedName("original_width")
    public int mOriginalWidth;
    /**
     * Scale pair kept separate from the pre_crop pair, so both can be recorded for one scan.
     */
    @SerializedName("post_crop_scale_x")
    public double mPostCropScaleX;
    @SerializedName("post_crop_scale_y")
    public double mPostCropScaleY;
    /**
     * Scale pair kept apart from the post_crop pair; both stay 0.0 if unset.
     */
    @SerializedName("pre_crop_scale_x")
    public double mPreCropScaleX;
    @SerializedName("pre_crop_scale_y")
    public double mPreCropScaleY;
    /**
     * The right_edge_roi rectangle, in the same layout as the left_edge_roi one.
     */
    @SerializedName("right_edge_roi_height")
    public int mRightEdgeRoiHeight;
    @SerializedName("right_edge_roi_width")
    public int mRightEdgeRoiWidth;
    @SerializedName("right_edge_roi_x")
    public int mRightEdgeRoiX;
    @SerializedName("right_edge_roi_y")
    public int mRightEdgeRoiY;
    /**
     * Stored as an int, so a caller with a fractional angle must cast or round it before
     * setAngle-style assignment.
     */
    @SerializedName("rotation_angle")
    public int mRotationAngle;
    /**
     * View angles as a double pair for X and Y, unrelated in code to the focal length pair.
     */
    @SerializedName("view_angle_x")
    public double mViewAngleX;
    @SerializedName("view_angle_y")
    public double mViewAngleY;

    /**
     * Each getter returns its field directly, with no conversion.
     */
    public int getCropRoiHeight() {
        return mCropRoiHeight;
    }

    public int getCropRoiWidth() {
        return mCropRoiWidth;
    }

    public int getCropRoiX() {
        return mCropRoiX;
    }

    public int getCropRoiY() {
        return mCropRoiY;
    }

    public int getLeftEdgeRoiHeight() {
        return mLeftEdgeRoiHeight;
    }

    public int getLeftEdgeRoiWidth() {
        return mLeftEdgeRoiWidth;
    }

    public int getLeftEdgeRoiX() {
        return mLeftEdgeRoiX;
    }

    public int getLeftEdgeRoiY() {
        return mLeftEdgeRoiY;
    }

    public double getNormalizedFocalLengthXFov() {
        return mNormalizedFocalLengthXFov;
    }

    public double getNormalizedFocalLengthYFov() {
        return mNormalizedFocalLengthYFov;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public double getPostCropScaleX() {
        return mPostCropScaleX;
    }

    public double getPostCropScaleY() {
        return mPostCropScaleY;
    }

    public double getPreCropScaleX() {
        return mPreCropScaleX;
    }

    public double getPreCropScaleY() {
        return mPreCropScaleY;
    }

    public int getRightEdgeRoiHeight() {
        return mRightEdgeRoiHeight;
    }

    public int getRightEdgeRoiWidth() {
        return mRightEdgeRoiWidth;
    }

    public int getRightEdgeRoiX() {
        return mRightEdgeRoiX;
    }

    public int getRightEdgeRoiY() {
        return mRightEdgeRoiY;
    }

    public int getRotationAngle() {
        return mRotationAngle;
    }

    public double getViewAngleX() {
        return mViewAngleX;
    }

    public double getViewAngleY() {
        return mViewAngleY;
    }

    /**
     * Setters store values as given, with no range checks; negative or oversized values pass
     * through unchanged.
     */
    public void setCropRoiHeight(int cropRoiHeight) {
        mCropRoiHeight = cropRoiHeight;
    }

    public void setCropRoiWidth(int cropRoiWidth) {
        mCropRoiWidth = cropRoiWidth;
    }

    public void setCropRoiX(int cropRoiX) {
        mCropRoiX = cropRoiX;
    }

    public void setCropRoiY(int cropRoiY) {
        mCropRoiY = cropRoiY;
    }

    public void setLeftEdgeRoiHeight(int leftEdgeRoiHeight) {
        mLeftEdgeRoiHeight = leftEdgeRoiHeight;
    }

    public void setLeftEdgeRoiWidth(int leftEdgeRoiWidth) {
        mLeftEdgeRoiWidth = leftEdgeRoiWidth;
    }

    public void setLeftEdgeRoiX(int leftEdgeRoiX) {
        mLeftEdgeRoiX = leftEdgeRoiX;
    }

    public void setLeftEdgeRoiY(int leftEdgeRoiY) {
        mLeftEdgeRoiY = leftEdgeRoiY;
    }

    public void setNormalizedFocalLengthXFov(double normalizedFocalLengthXFov) {
        mNormalizedFocalLengthXFov = normalizedFocalLengthXFov;
    }

    public void setNormalizedFocalLengthYFov(double normalizedFocalLengthYFov) {
        mNormalizedFocalLengthYFov = normalizedFocalLengthYFov;
    }

    public void setOriginalHeight(int originalHeight) {
        mOriginalHeight = originalHeight;
    }

    public void setOriginalWidth(int originalWidth) {
        mOriginalWidth = originalWidth;
    }

    public void setPostCropScaleX(double postCropScaleX) {
        mPostCropScaleX = postCropScaleX;
    }

    public void setPostCropScaleY(double postCropScaleY) {
        mPostCropScaleY = postCropScaleY;
    }

    public void setPreCropScaleX(double preCropScaleX) {
        mPreCropScaleX = preCropScaleX;
    }

    public void setPreCropScaleY(double preCropScaleY) {
        mPreCropScaleY = preCropScaleY;
    }

    public void setRightEdgeRoiHeight(int rightEdgeRoiHeight) {
        mRightEdgeRoiHeight = rightEdgeRoiHeight;
    }

    public void setRightEdgeRoiWidth(int rightEdgeRoiWidth) {
        mRightEdgeRoiWidth = rightEdgeRoiWidth;
    }

    public void setRightEdgeRoiX(int rightEdgeRoiX) {
        mRightEdgeRoiX = rightEdgeRoiX;
    }

    public void setRightEdgeRoiY(int rightEdgeRoiY) {
        mRightEdgeRoiY = rightEdgeRoiY;
    }

    public void setRotationAngle(int rotationAngle) {
        mRotationAngle = rotationAngle;
    }

    public void setViewAngleX(double viewAngleX) {
        mViewAngleX = viewAngleX;
    }

    public void setViewAngleY(double viewAngleY) {
        mViewAngleY = viewAngleY;
    }
}
