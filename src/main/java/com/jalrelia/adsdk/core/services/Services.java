/*
 * Static registry mapping string keys to IService instances. register replaces any service already
 * stored under the same key, and get returns null for an unknown key. The typed getters cast
 * whatever is registered under the two fixed keys.
 */
package com.jalrelia.adsdk.core.services;

import android.support.v4.util.ArrayMap;

/**
 * 服务
 */

public class Services {
    public static final String SYSTEM_SERVICE = "SYSTEM_SERVER";
    public static final String RESOURCE_SERVICE = "RESOURCE_SERVER";
    private static final ArrayMap<String, IService> servicesCache = new ArrayMap<>();

    public static void register(String key, IService service) {
        servicesCache.put(key, service);
    }

    public static IService get(String key) {
        return servicesCache.get(key);
    }

    public static ISystemService getSystemService() {
        return (ISystemService) get(SYSTEM_SERVICE);
    }

    public static IResourceService getResourceService() {
        return (IResourceService) get(RESOURCE_SERVICE);
    }
}
