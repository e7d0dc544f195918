/*
 * Mode enums read by Config; each has only the vanilla constant.
 */
package com.evtenia.twodoors.engine.core;

/**
 * How the engine treats vanilla nether and end portals; vanilla leaves them as the game has them.
 */
public final class Settings {
    public enum NetherPortalMode { vanilla }

    public enum EndPortalMode { vanilla }

    private Settings() {}
}
