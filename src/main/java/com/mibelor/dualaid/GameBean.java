package com.mibelor.dualaid;

import java.io.Serializable;

/**
 * A game (an app of the game list) as the add screen hands it to the main screen in the "game"
 * extra of the add-list broadcast.
 */
public class GameBean implements Serializable {
    /**
     * Fixed, so a bean passed in an intent still reads back after compatible changes to its
     * fields.
     */
    private static final long serialVersionUID = 1L;

    public String gameId;
    public String packageName;
    public String name;
    public String path;
    public String iconPath;
    public String gameType;
    public int uid;
    public boolean arm64;

    @Override
    public String toString() {
        // Shows only the fields that identify the app, not its path or icon.
        return "GameBean{" + packageName + ", gameId=" + gameId + ", uid=" + uid + '}';
    }
}
