/*
 * Plain holder for one local like or unlike; LikeCache.addLike copies its fields into the cached
 * JSON.
 */
package com.norvetor.app.helper;

public class LikeEntry {
	public String flashId = "";
	public boolean unlikeFlag = false;
	public boolean sentToServerFlag = false;
}
