/*
 * Read-only view over the game's role map: a null map becomes empty, and every getter falls back
 * to the empty string for an absent key.
 */
package com.mellerel.framework.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The role data the game last reported (create role, enter game, level up), as strings.
 */
public class GameData {
    private final Map<String, String> data;

    public GameData(Map<String, String> data) {
        // The given map is kept, not copied, so later changes to it show through.
        this.data = data == null ? new HashMap<String, String>() : data;
    }

    /**
     * The value of the key, or def when the game did not send it.
     */
    public String getData(String key, String def) {
        String value = data.get(key);
        // A key mapped to null also gives def.
        return value == null ? def : value;
    }

    public String getServerId() {
        return getData("serverId", "");
    }

    public String getServerName() {
        return getData("serverName", "");
    }

    public String getRoleId() {
        return getData("roleId", "");
    }

    public String getRoleName() {
        return getData("roleName", "");
    }

    public String getRoleLevel() {
        return getData("roleLevel", "");
    }
}
