// Plain stand-in for Minecraft 1.20.1's FogShape.
package com.mojang.blaze3d.shaders;

public enum FogShape { SPHERE, CYLINDER }
