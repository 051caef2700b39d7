/*
 * Stand-in for the Hiido statistics SDK's event property bag, under the name the app calls
 * (com.yy.hiidostatis.defs.e.ah).
 */
package com.yy.hiidostatis.defs.e;

import java.util.LinkedHashMap;
import java.util.Map;

public class ah {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void a(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
