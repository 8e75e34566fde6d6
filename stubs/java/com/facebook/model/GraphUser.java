// Stand-in for the Facebook SDK 3.x GraphUser: a Graph user (the local user or a friend of the stand-in).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();
}
