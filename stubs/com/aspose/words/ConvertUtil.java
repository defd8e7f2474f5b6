// Stand-in for Aspose.Words' ConvertUtil: unit conversion.
package com.aspose.words;

public class ConvertUtil {
	private ConvertUtil() {
	}

	public static double inchToPoint(double inches) {
		return inches * 72;
	}
}
