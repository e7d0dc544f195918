// Plain stand-in for Forge 47's Dist: which physical side runs.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
