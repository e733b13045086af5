/*
 * Turns a directions JSON reply into lists of points. parseRoutes walks routes, legs and steps,
 * decodes each step's encoded polyline with decodePolyline, and stores each point as a map of
 * "lat" and "lng" strings.
 */
package ru.gallarex.discount.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsParser {

    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 gives 6 bits. The low 5 bits are data, appended least
                // significant first, and a set 0x20 bit means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign, so a result of 4 gives +2 and a result of 3 gives ~1,
            // that is -2. The value is a delta added to the running latitude.
            lat += ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : result >> 1);

            // Coordinates are counted in units of 1e-5 degree, so a running total of 5000000
            // becomes 50.0.
            LatLng p = new LatLng((lat / 1E5),(lng / 1E5));
            poly.add(p);
        }

        return poly;
    }

    public List<List<HashMap<String, String>>> parseRoutes(JSONObject jObject) {

        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;

        try {
            jRoutes = jObject.getJSONArray("routes");

            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                List<HashMap<String, String>> path = new ArrayList<>();

                for (int j = 0; j < jLegs.length(); j++) {
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> list = decodePolyline(polyline);

                        for (int l = 0; l < list.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(list.get(l).latitude));
                            hm.put("lng", Double.toString(list.get(l).longitude));
                            path.add(hm);
                        }
                    }

                    routes.add(path);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        }


        // JSON errors are printed and any other exception is dropped; in both cases the routes
        // gathered so far are returned.
        return routes;
    }
}
