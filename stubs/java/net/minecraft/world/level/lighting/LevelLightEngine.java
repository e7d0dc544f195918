// Plain stand-in for Minecraft 1.20.1's LevelLightEngine: only the members this mod calls.
package net.minecraft.world.level.lighting;

/** One per level; light values themselves are worked out by the level on demand. */
public class LevelLightEngine { }
