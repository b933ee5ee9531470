// Stand-in for the cwac camera library's SimpleCameraHost, for tests and local runs:
// saveImage(transaction, jpeg) receives each captured picture; useSingleShotMode() and
// useFullBleedPreview() are host options with plain defaults (false) that subclasses may
// override. Its Builder wraps a host and takes two boolean options. The stand-in camera acts on
// none of the options, so neither the builder nor the host keeps them.
package com.commonsware.cwac.camera;

import android.content.Context;

public class SimpleCameraHost {

    public SimpleCameraHost(Context context) {
    }

    /** Called on the main thread with the JPEG bytes of a captured picture. */
    public void saveImage(PictureTransaction transaction, byte[] image) {
    }

    public boolean useSingleShotMode() {
        return false;
    }

    public boolean useFullBleedPreview() {
        return false;
    }

    public static class Builder {

        private final SimpleCameraHost host;

        public Builder(SimpleCameraHost host) {
            this.host = host;
        }

        public Builder useFrontFacingCamera(boolean useFrontFacingCamera) {
            // Ignores the option; the library's builder applies it to the host.
            return this;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            return this;
        }

        /** Returns the host being built. */
        public SimpleCameraHost build() {
            return host;
        }
    }
}
