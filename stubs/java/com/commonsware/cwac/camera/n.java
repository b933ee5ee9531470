// Stand-in for the cwac camera library's obfuscated camera host (n), for tests and local runs:
// a(view, jpeg) receives each captured picture; g() and i() are host options with plain
// defaults (false) that subclasses may override. The stand-in camera does not act on them.
package com.commonsware.cwac.camera;

import android.content.Context;

public class n {

    private final Context context;

    public n(Context context) {
        this.context = context;
    }

    /** Called on the main thread with the JPEG bytes of a captured picture. */
    public void a(l cameraView, byte[] jpeg) {
    }

    public boolean g() {
        return false;
    }

    public boolean i() {
        return false;
    }
}
