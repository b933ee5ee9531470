// Stand-in for the Cloudinary client, for tests and local runs: keeps its configuration, builds
// parameter maps with asMap(key, value, ...), and uploader() gives an Uploader that stores uploads
// in a local folder (see Uploader).
package com.cloudinary;

import java.util.HashMap;
import java.util.Map;

public class Cloudinary {

    private final Map<String, Object> config;

    public Cloudinary(Map<String, Object> config) {
        this.config = config == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
    }

    /** Builds a map from alternating keys and values. */
    public static Map<String, Object> asMap(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keys and values must come in pairs");
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    /** The uploader of this client. */
    public Uploader uploader() {
        return new Uploader(config);
    }
}
