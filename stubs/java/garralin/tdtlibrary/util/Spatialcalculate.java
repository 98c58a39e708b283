// Stand-in for the maker's own map library garralin.tdtlibrary.util (not published): areas on the WGS84 ellipsoid.
package garralin.tdtlibrary.util;

import java.util.List;

/**
 * Polygon areas on the WGS84 ellipsoid. Each vertex is mapped by the ellipsoid's cylindrical
 * equal-area projection (x = a * lon, y = a * q(lat) / 2, q the authalic function), which keeps
 * areas exactly, and the ring's area is the shoelace area there.
 */
public class Spatialcalculate {
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double E2 = F * (2 - F);
    private static final double E = Math.sqrt(E2);

    /** The area in square metres of the ring through the points (closed or not, either order). */
    public static double toArea(List<GeoPoint> points) {
        int n = points.size();
        if (n < 3) {
            return 0;
        }
        double lon0 = Math.toRadians(points.get(0).getLongitudeE6() / 1e6);
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            GeoPoint p = points.get(i);
            double dLon = Math.toRadians(p.getLongitudeE6() / 1e6) - lon0;
            // 跨 180° 经线时取最短的经差
            dLon = Math.IEEEremainder(dLon, 2 * Math.PI);
            x[i] = A * dLon;
            y[i] = A * q(Math.toRadians(p.getLatitudeE6() / 1e6)) / 2;
        }
        double sum = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            sum += x[i] * y[j] - x[j] * y[i];
        }
        return Math.abs(sum) / 2;
    }

    private static double q(double lat) {
        double s = Math.sin(lat);
        return (1 - E2) * (s / (1 - E2 * s * s) - Math.log((1 - E * s) / (1 + E * s)) / (2 * E));
    }
}
