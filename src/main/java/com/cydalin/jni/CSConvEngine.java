/*
 * Declares integer codes for image color formats and static native methods that convert a
 * width-by-height image from one format to another. The int[], byte[] and ByteBuffer overloads
 * differ only in the array or buffer types they take. Class initialization loads the native
 * libraries first, so no conversion can run until both loads succeed.
 */
package com.cydalin.jni;

import com.cydalin.utils.device.ScreenUtils;

import java.nio.ByteBuffer;

public class CSConvEngine
{
	/**
	 * Codes to pass as aInColor and aOutColor to the convert methods below.
	 */
	public final static int KColorYV12 = 0x1001;
	public final static int KColorI420 = 0x1002;
	
	public final static int KColorIMC2 = 0x1003;
	public final static int KColorIMC4 = 0x1004;	
	
	public final static int KColorNV16 = 0x1011;
	public final static int KColorYUYV = 0x1021;
	public final static int KColorUYVY = 0x1023;
	public final static int KColorYVYU = 0x1022;
	public final static int KColorVYUY = 0x1024;
	
	public final static int KColorNV12 = 0x1012;
	public final static int KColorNV21 = 0x1013;
	
	public final static int KColorJPEG = 0xF001;
	
	public final static int KColorBGRA = 0x2001;
	public final static int KColorBGR = 0x2002;
	public final static int KColorBGR565 = 0x2003;
	public final static int KColorBGR4444 = 0x2004;

	public final static int KColorRGBA = 0x2011;
	public final static int KColorRGB = 0x2012;
	public final static int KColorRGB565 = 0x2013;
	public final static int KColorRGB4444 = 0x2014;

	public static final native void convertBI(byte[] aIn, int[] aOut, int aWidth, int aHeight, int aInColor, int aOutColor);
	public static final native void convertIB(int[] aIn, byte[] aOut, int aWidth, int aHeight, int aInColor, int aOutColor);
	public static final native void convertII(int[] aIn, int[] aOut, int aWidth, int aHeight, int aInColor, int aOutColor);
	public static final native void convertBB(byte[] aIn, byte[] aOut, int aWidth, int aHeight, int aInColor, int aOutColor);

	public static final native void convertIBBuf(ByteBuffer aIn, ByteBuffer aOut, int aWidth, int aHeight, int aInColor, int aOutColor);
	public static final native void convertBIBuf(byte[] aIn, ByteBuffer aOut, int aWidth, int aHeight, int aInColor, int aOutColor);
	
	static 
	{
		// nleAndroidUtil is loaded before the engine library. A failed load is not caught here, so
		// the class fails to initialize and none of the native methods can be called.
		System.loadLibrary("nleAndroidUtil");
		// The library name ends with ScreenUtils.getNeonSuffix(), so which engine library loads
		// depends on that value.
		System.loadLibrary("CSConvEngine" + ScreenUtils.getNeonSuffix());
	}
	
}
