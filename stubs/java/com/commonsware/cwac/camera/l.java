// Stand-in for the cwac camera library's obfuscated camera view (l), for tests and local runs:
// a plain View standing where the camera preview would be.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.view.View;

public class l extends View {

    public l(Context context) {
        super(context);
    }
}
