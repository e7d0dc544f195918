// Plain stand-in for Minecraft 1.20.1's WorldPreset: only the members this mod calls.
package net.minecraft.world.level.levelgen.presets;

/** A world type choice on the create-world screen (only named by key here). */
public class WorldPreset { }
