// Stand-in for Google Analytics' obfuscated screen-view hit builder (f), for tests and local
// runs: a() builds the hit parameters of a screen view.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
