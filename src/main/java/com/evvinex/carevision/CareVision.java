package com.evvinex.carevision;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.util.List;

public class CareVision {

	/**
	 * These codes are plain static fields, not final, so any caller can reassign them; comparisons
	 * against them read whatever value they hold at that moment.
	 */
	public static int RESULT_CS_FAILED	= -1;
	public static int RESULT_CS_SUCCESS	=  0;
	
	/**
	 * Both edges are created when the object is built, so code that fills or reads them never sees
	 * a null edge.
	 */
	public static final class CylinderEdges {
		public CylinderEdge mLeftEdge = new CylinderEdge();
		public CylinderEdge mRightEdge = new CylinderEdge();

		@Override
		public String toString() {
			return new StringBuilder("CylinderEdges{mLeftEdge=").append(mLeftEdge).append(", mRightEdge=").append(mRightEdge)
					.append('}').toString();
		}
	}

	/* Single cylinder edge as a line in polar form. */
	public static final class CylinderEdge {
		/**
		 * The edge is a line in polar form with distance mRho and angle mTh. Read them only when
		 * mValid is true.
		 */
		public double mRho;
		public double mTh;
		public boolean mValid;
	}

	/* Camera intrinsic parameters. */
	public static final class Intrinsics {
		public double mFu;
		public double mFv;
		public double mU0;
		public double mV0;
	}

	public static final class Parameters {}

	public static final class ImageQuality {
		public int mSharpnessGrade;
		public int mLuminanceGrade;
		/**
		 * Only the native analysis calls set this field. The Java checks below use only the two
		 * grades.
		 */
		public int mResult;
		
		public int getSharpnessGrade() {
			return mSharpnessGrade;
		}
		
		public int getLuminanceGrade() {
			return mLuminanceGrade;
		}

		/**
		 * Uses the fixed default threshold, not a value stored in the object.
		 */
		public boolean isTooDark() {
			return isTooDark(mLuminanceGrade, getLuminanceGradeThreshold());
		}

		public boolean isOutOfFocus() {
			return isOutOfFocus(mSharpnessGrade, getSharpnessGradeThreshold());
		}
		
		public static int getLuminanceGradeThreshold() {
			// Callers that pass no threshold depend on this value, so changing it moves the
			// darkness cutoff for isTooDark() and isTooDark(int) together.
			return 4;
		}

		public static int getSharpnessGradeThreshold() {
			// Callers that pass no threshold depend on this value, so changing it moves the focus
			// cutoff for isOutOfFocus() and isOutOfFocus(int) together.
			return 17;
		}

		/***
		 * Check if the image is too dark.
		 * @param grade Metric
		 * @param threshold Threshold.
		 * @return <b>true</b>if the image is too dark.
		 */
		public static boolean isTooDark(int grade, int threshold) {
			// Both quality checks count a grade equal to the threshold as failing, so with the
			// default threshold of 4 a luminance grade of 4 is too dark and only 5 or more passes.
			return grade <= threshold;
		}
		
		public static boolean isTooDark(int grade) {
			return isTooDark(grade, getLuminanceGradeThreshold());
		}

		/***
		 * Check if the image is out of focus.
		 * @param grade Metric
		 * @param threshold Threshold.
		 * @return <b>true</b>if the image is out of focus.
		 */
		public static boolean isOutOfFocus(int grade, int threshold) {
			// With the default threshold of 17 a sharpness grade of 17 is still out of focus; the
			// first passing grade is 18.
			return grade <= threshold;
		}

		public static boolean isOutOfFocus(int grade) {
			return isOutOfFocus(grade, getSharpnessGradeThreshold());
		}
	}

	/**
	 * The native methods below pass their arguments straight to the loaded libraries, so the Java
	 * side does no checks on buffer size, offsets or nulls.
	 */
	public native static int nativeStitching(Parameters param, String[] src_imgs, String dst_path);
	public native static int nativeConvertYuvToBitmap(int bgflags, byte[] yuv_buffer, int width, int height, int yoffset, int xoffset, int yskip, int xskip, int rotation, Bitmap dst);
	public native static int nativeConvertYuvToBitmapWithDirectBuffer(int bgflags,ByteBuffer yuv_buffer, int width, int height, int yoffset, int xoffset, int yskip, int xskip, int rotation, Bitmap dst);

	/***
	 * Native process for Focus Analysis
	 * 
	 * @param format
	 *          - Image Format
	 * @param yuv_buffer
	 *          - Raw YUV data
	 * @param frame_width
	 *          - Frame width
	 * @param frame_height
	 *          - Frame height
	 * @param buf_width
	 *          - Buffer width
	 * @param buf_height
	 *          - Buffer height
	 * @param xoffset
	 *          - Horizontal offset
	 * @param yoffset
	 *          - Vertical offset
	 * @param step
	 *          - Output image stride
	 * @return image sharpness result.
	 */
	public native static ImageQuality nativeFocusAnalyzis(int format, ByteBuffer yuv_buffer, int frame_width, int frame_height, int buf_width, int buf_height, int xoffset, int yoffset, int step);

	/***
	 * Native process for Focus Analysis with byte array
	 * 
	 * @param format
	 *          - Image Format
	 * @param yuv_buffer
	 *          - Raw YUV data
	 * @param frame_width
	 *          - Frame width
	 * @param frame_height
	 *          - Frame height
	 * @param buf_width
	 *          - Buffer width
	 * @param buf_height
	 *          - Buffer height
	 * @param xoffset
	 *          - Horizontal offset
	 * @param yoffset
	 *          - Vertical offset
	 * @param step
	 *          - Output image stride
	 * @return image sharpness result.
	 */
	public native static ImageQuality nativeFocusAnalyzisWithByteArray(int format, byte[] yuv_buffer, int frame_width, int frame_height, int buf_width, int buf_height, int xoffset, int yoffset, int step);

	/***
	 * 
	 * @param format
	 *          Color code.
	 * @param yuv_buffer
	 *          YUV buffer .
	 * @param frame_width
	 *          Width of captured frame.
	 * @param frame_height
	 *          height of captured frame.
	 * @param xoffset
	 *          Horizontal offset of user selected ROI.
	 * @param yoffset
	 *          Vertical offset of user selected ROI.
	 * @param step
	 *          Vertical step stride.
	 * @param flags
	 *          Flags for taking ROI.
	 * @return ImageQuality(sharpness & luminance)
	 */
	public native static ImageQuality nativeQualityAnalyzis(int format, ByteBuffer yuv_buffer, int frame_width, int frame_height, int xoffset, int yoffset, int step, int rotation, int flags);
	
	/***
	 * 
	 * @param format
	 *          Color code.
	 * @param yuv_buffer
	 *          YUV buffer .
	 * @param frame_width
	 *          Width of captured frame.
	 * @param frame_height
	 *          height of captured frame.
	 * @param xoffset
	 *          Horizontal offset of user selected ROI.
	 * @param yoffset
	 *          Vertical offset of user selected ROI.
	 * @param step
	 *          Vertical step stride.
	 * @param flags
	 *          Flags for taking ROI.
	 * @param dst_path
	 *          Destination file path.
	 * @return ImageQuality(sharpness & luminance)
	 */
	public native static ImageQuality nativeTakePicture(int format, byte[] yuv_buffer, int frame_width, int frame_height, int xoffset, int yoffset, int step, int rotation, int flags, boolean use_yuv, String dst_path);

	/**
	 * In this call use_rgb comes between frame_width and frame_height, and the same order is used
	 * in nativeCylinderLocate, so check the argument order when calling either one.
	 */
	public native static int nativeCylinderDewarp(int format, byte[] yuv_buffer, int frame_width, boolean use_rgb, int frame_height, int rotation, CylinderEdges param, Intrinsics k, double k1, double k2, double k3, String out_filepath);

	public native static int nativeBlurBitmap(Bitmap bitmap, int radius);

	public native static int nativeCylinderLocate(int format, ByteBuffer yuv_buffer, int frame_width, boolean use_rgb, int frame_height, int rotation, Rect frame_rect, Rect roi, Intrinsics k, CylinderEdges param);
	
	public native static int nativeCompressToJpeg(int format, byte[] yuv_buffer, int frame_width, int frame_height, int xoffset, int yoffset, int step, int rotation, int flags, boolean use_yuv, String dst_path);

	public static native List<Rect> nativeCardScan(int format, ByteBuffer yuv_buffer, int frame_width, int frame_height, int rotation);

    /**
     * Dividing a difference of two tick counts by getTickFrequency() gives the time between them.
     */
    public native static long getTickCount();
    
    public native static double getTickFrequency();
    
	public native static int nativeExifAddComment(String path, int max_width, int max_height, int orientation, String comment);
	
	static{
		// The order of these loads is kept so that exif-cz is already loaded when carevision
		// loads. Either call throws UnsatisfiedLinkError the first time the class is used if its
		// library is missing.
		System.loadLibrary("exif-cz");
		System.loadLibrary("carevision");
	}

}
