/*
 * One eagerly made instance serves every plug-in and keeps no state of its own; every call reads
 * ConfigHandler's JSON again.
 */
package com.mellerel.framework.data;

import com.elvano.bcore.module.config.ConfigHandler;
import com.mellerel.bcore.platform.internal.PlatformConfig;

import java.util.Map;

/**
 * Each plug-in's settings: the config asset's "sdk_config" entry named after the plug-in's class.
 */
public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();

    public static SdkConfig getInstance() {
        return instance;
    }

    /**
     * The named entry as a map; empty when the asset has none.
     */
    public Map<String, String> getMapByName(String name) {
        // A missing "sdk_config" makes optJSONObject give null, which is passed to
        // PlatformConfig.toMap as it is.
        return PlatformConfig.toMap(ConfigHandler.getInstance().getJson().optJSONObject("sdk_config"), name);
    }
}
