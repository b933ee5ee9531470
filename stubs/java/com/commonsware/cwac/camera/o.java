// Stand-in for the cwac camera library's obfuscated host builder (o), for tests and local runs:
// wraps a camera host, takes two boolean options and gives the host back. The stand-in camera
// does not act on the options; the builder only keeps them.
package com.commonsware.cwac.camera;

public class o {

    private final n host;
    private boolean optionA;
    private boolean optionB;

    public o(n host) {
        this.host = host;
    }

    public o a(boolean value) {
        this.optionA = value;
        return this;
    }

    public o b(boolean value) {
        this.optionB = value;
        return this;
    }

    /** Returns the host being built. */
    public n a() {
        return host;
    }
}
