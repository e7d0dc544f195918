// Plain stand-in for the engine's client world loader: the client keeps one level per dimension, made on first use.
package com.evtenia.twodoors.engine.core;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class Loader {
    /** True while the client is in a world. */
    public static boolean getIsInitialized() { return Minecraft.m_91087_() != null && Minecraft.m_91087_().f_91073_ != null; }

    /**
     * Assumes a client instance exists; getIsInitialized is the check for that.
     */
    public static Collection<ClientLevel> getClientWorlds() { return Minecraft.m_91087_().clientLevels(); }

    public static ClientLevel getWorld(ResourceKey<Level> dimension) { return ClientLevel.of(dimension); }

    /**
     * Goes through getWorld, so the renderer belongs to the same level that getWorld returns for
     * this dimension.
     */
    public static LevelRenderer getWorldRenderer(ResourceKey<Level> dimension) { return getWorld(dimension).renderer(); }

    private Loader() {}
}
