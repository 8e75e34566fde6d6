// Stand-in for the Facebook SDK 3.x GraphObject: a Graph answer read by property name.
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
