// Plain stand-in for Minecraft 1.20.1's LightLayer: only the members this mod calls.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
