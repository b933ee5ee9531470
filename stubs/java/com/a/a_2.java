// Stand-in for the Cloudinary client (obfuscated com.a.a_2), for tests and local runs: keeps its
// configuration, builds parameter maps with a(key, value, ...), and a() gives an Uploader that
// stores uploads in a local folder (see Uploader).
package com.a;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private final Map<String, Object> config;

    public a_2(Map<String, Object> config) {
        this.config = config == null
                ? new HashMap<String, Object>() : new HashMap<String, Object>(config);
    }

    /** Builds a map from alternating keys and values. */
    public static Map<String, Object> a(Object... keysAndValues) {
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
    public Uploader a() {
        return new Uploader(config);
    }
}
