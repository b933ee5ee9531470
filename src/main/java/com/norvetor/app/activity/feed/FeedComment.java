/*
 * Comment row data; fields start empty so adapters can test picture with isEmpty.
 */
package com.norvetor.app.activity.feed;

public class FeedComment {
    public String name = "";
    public String message = "";
    public String picture = "";
}
