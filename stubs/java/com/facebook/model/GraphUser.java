// Stand-in for the Facebook Android SDK 3 (com.facebook.model.GraphUser), written for this
// project; not the vendor's code.
package com.facebook.model;

import java.util.Map;

public class GraphUser {

    private final Map<String, Object> properties;

    public GraphUser(Map<String, Object> properties) {
        this.properties = properties;
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public Object getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public Map<String, Object> asMap() {
        return properties;
    }
}
