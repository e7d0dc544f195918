/*
 * One shared settings object whose fields may be edited freely. Only maxPortalLayer is pushed
 * elsewhere, through onConfigChanged.
 */
package com.evtenia.twodoors.engine.core.platform_specific;

import com.evtenia.twodoors.engine.core.Settings;
import com.evtenia.twodoors.engine.core.render.context_management.Rendering;

/**
 * The engine's settings. Fields may be changed freely; onConfigChanged applies them.
 */
public final class Config {
    private static final Config CONFIG = new Config();

    public boolean enableUpdateNotification = true;
    public boolean checkModInfoFromInternet = true;
    public boolean enableWarning = true;
    public boolean enableMirrorCreation = true;
    public boolean enableAlternateDimensions = true;
    public Settings.NetherPortalMode netherPortalMode = Settings.NetherPortalMode.vanilla;
    public Settings.EndPortalMode endPortalMode = Settings.EndPortalMode.vanilla;
    /** How many portals deep a view through portals is drawn; below 1 counts as 1. */
    public int maxPortalLayer = 5;

    public static Config getConfig() { return CONFIG; }

    public void onConfigChanged() {
        // Example: 0 or -3 becomes 1, and the field itself is updated as well.
        maxPortalLayer = Math.max(1, maxPortalLayer);
        // Rendering keeps its own copy, so an edited field has no effect until this runs.
        Rendering.maxPortalLayer = maxPortalLayer;
    }
}
