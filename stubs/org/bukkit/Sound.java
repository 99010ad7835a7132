// Stand-in for the server's API; a real server provides the real one.
package org.bukkit;

public enum Sound {
    BLOCK_STONE_BREAK, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO,
    UI_TOAST_CHALLENGE_COMPLETE
}
