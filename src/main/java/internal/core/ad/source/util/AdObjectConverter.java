package internal.core.ad.source.util;

import org.json.JSONObject;

/** Turns a network's ad object into what the guard pushes. */
public class AdObjectConverter {
    /** AppLovin's ad JSON is pushed whole, as it is. */
    public static Object convert(JSONObject adObject) {
        // The same object is returned, so later changes to it show in what is pushed.
        return adObject;
    }
}
