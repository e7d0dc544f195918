// Plain stand-in for Minecraft 1.20.1's ParticleOptions: only the members this mod calls.
package net.minecraft.core.particles;

/**
 * Declares no methods in this stub, whereas Minecraft's interface requires getType, writeToNetwork
 * and writeToString.
 */
public interface ParticleOptions {
}
