/*
 * The single shared holder of the last game data. setGameData swaps in a whole new RoleData, so a
 * reader sees either the old set or the new one, never a mix.
 */
package com.mellerel.bcore.platform.internal;

import com.mellerel.framework.data.GameData;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the game data the game last handed to the platform (create role, enter game, level up).
 */
public class PlatformData {
    private static final PlatformData instance = new PlatformData();
    /**
     * The field is volatile, so a swap made on one thread is seen by the next read on another.
     */
    private volatile RoleData gameData = new RoleData(null);

    public static PlatformData getInstance() {
        return instance;
    }

    public RoleData getGameData() {
        return gameData;
    }

    /**
     * Replaces the game data with the map's entries; a null map leaves it empty.
     */
    public void setGameData(Map<String, Object> map) {
        gameData = new RoleData(map);
    }

    /**
     * The game data as the game sent it; convert() gives it as GameData.
     */
    public static class RoleData {
        private final Map<String, String> values = new HashMap<String, String>();

        RoleData(Map<String, Object> map) {
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Values become strings: Integer 12 becomes "12", and a null value stays null
                    // rather than "null".
                    values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
                }
            }
        }

        public GameData convert() {
            // GameData gets its own copy of the map, so the held values are not shared with it.
            return new GameData(new HashMap<String, String>(values));
        }
    }
}
