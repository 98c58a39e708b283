// Stand-in for the maker's own map library garralin.tdtlibrary.util (not published): a point in E6 degrees.
package garralin.tdtlibrary.util;

/** A WGS84 point kept as whole millionths of a degree (E6), latitude first. */
public class GeoPoint {
    public int mLat;
    public int mLon;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        mLat = latitudeE6;
        mLon = longitudeE6;
    }

    public int getLatitudeE6() {
        return mLat;
    }

    public int getLongitudeE6() {
        return mLon;
    }
}
