// Plain stand-in for Minecraft 1.20.1's FogType: only the members this mod calls.
package net.minecraft.world.level.material;

public enum FogType { LAVA, WATER, POWDER_SNOW, NONE }
