// Stand-in for the cwac camera library's PictureTransaction, for tests and local runs: the
// stand-in camera hands one with each captured picture; it carries no settings.
package com.commonsware.cwac.camera;

public class PictureTransaction {
}
