/*
 * Computes the great-circle distance in metres between two latitude/longitude points given in
 * degrees. It uses the haversine formula on a sphere with the equatorial radius, and distance
 * passes the result to NumberUtils.round with 2.
 */
package app.util;

/**
 * 经纬度相关处理工具类
 */
public class GeoUtils {
    private static double earthRadius = 6378137.0D;

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        return NumberUtils.round(haversineDistance(lat1, lng1, lat2, lng2), 2);
    }

    public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
        double rlat1 = GeoUtils.toRadians(lat1);
        double rlng1 = GeoUtils.toRadians(lng1);
        double rlat2 = GeoUtils.toRadians(lat2);
        double rlng2 = GeoUtils.toRadians(lng2);
        double hsinLat = Math.sin((rlat1 - rlat2) / 2.0D);
        double hsinLng = Math.sin((rlng1 - rlng2) / 2.0D);
        double root = hsinLat * hsinLat + Math.cos(rlat1) * Math.cos(rlat2) * hsinLng * hsinLng;
        // 2R·asin(√a) turns the haversine value into arc length; one degree of latitude gives
        // about 111319.5 m.
        return Math.asin(Math.sqrt(root)) * 2.0D * earthRadius;
    }

    public static double toRadians(double degrees) {
        return degrees * Math.PI / 180.0D;
    }
}
