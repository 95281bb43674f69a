/*
 * Provides map geometry helpers. boundsApplyPadding projects the corners of a bounds onto a
 * 256-unit Mercator square, moves them inward by pixel padding scaled to the zoom, and projects
 * them back into new bounds. wgsToGcj shifts a WGS-84 position by offsets that transformLat and
 * transformLon build from polynomial and sine terms.
 */
package com.fenrovo.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {

	public static LatLngBounds boundsApplyPadding(Context context, LatLngBounds bounds, float zoom, int leftPixels, int topPixels, int rightPixels, int bottomPixels) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		PointF northeastPoint = fromLatLngToPoint(bounds.northeast);
		PointF southwestPoint = fromLatLngToPoint(bounds.southwest);

		// Pixels become density-independent units, then world units by dividing by 2^zoom; for
		// example, 100 px at density 2 and zoom 10 gives 100 / 2 / 1024 ≈ 0.049. World y grows
		// southward, so top padding raises the northeast y and bottom padding lowers the southwest
		// y, which shrinks the box on every side.
		southwestPoint.x += leftPixels / metrics.density / Math.pow(2, zoom);
		northeastPoint.y += topPixels / metrics.density / Math.pow(2, zoom);
		northeastPoint.x -= rightPixels / metrics.density / Math.pow(2, zoom);
		southwestPoint.y -= bottomPixels / metrics.density / Math.pow(2, zoom);

		return new LatLngBounds.Builder()
				.include(fromPointToLatLng(northeastPoint))
				.include(fromPointToLatLng(southwestPoint))
				.build();
	}

	private static PointF fromLatLngToPoint(LatLng latLng) {
		double x = (latLng.longitude + 180) / 360 * 256;
		// This is the Mercator projection: latitude 0 gives ln(tan 0 + 1/cos 0) = 0, so y = 0.5 *
		// 256 = 128, the middle of the square, and longitude 0 likewise gives x = 128.
		double y = (1 - Math.log(Math.tan(latLng.latitude * Math.PI / 180) + 1 / Math.cos(latLng.latitude * Math.PI / 180)) / Math.PI) / 2 * Math.pow(2, 0) * 256;
		return new PointF((float) x, (float) y);
	}

	private static LatLng fromPointToLatLng(PointF point) {
		double x = point.x / 256 * 360 - 180;
		double y = Math.PI - 2 * Math.PI * point.y / 256;
		// 0.5 * (e^y - e^-y) is sinh(y), so atan(sinh y) inverts the projection above; y = 128
		// maps back to latitude 0.
		double z = Math.atan(0.5 * (Math.exp(y) - Math.exp(-y)));

		z = z * (180.0 / Math.PI);

		return new LatLng(z, x);
	}

	private static final double pi = 3.14159265358979324;
	private static final double axis = 6378137.0;
	private static final double ee = 0.00669342162296594323;

	// Converts WGS-84 coordinates to GCJ-02; returns {lat, lon}.
	public static double[] wgsToGcj(double wgsLat, double wgsLon) {
		double resout[] = new double[2];

		double x = wgsLon - 105.0;
		double y = wgsLat - 35.0;

		double dLat = transformLat(x, y);
		double dLon = transformLon(x, y);

		double radLat = wgsLat / 180.0 * pi;

		double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		double sqrtMagic = Math.sqrt(magic);

		// The offsets are divided by the meridian and parallel radii of curvature, times pi/180,
		// to turn them into degrees of latitude and longitude.
		dLat = (dLat * 180.0) / ((axis * (1 - ee)) / (magic * sqrtMagic) * pi);
		dLon = (dLon * 180.0) / (axis / sqrtMagic * Math.cos(radLat) * pi);

		resout[0] = wgsLat + dLat;
		resout[1] = wgsLon + dLon;

		return resout;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0
				* pi)) * 2.0 / 3.0;
		return ret;
	}
}
