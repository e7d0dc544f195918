// Plain stand-in for Minecraft 1.20.1's WorldCreationContext: the options a new world starts from.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.world.level.levelgen.WorldOptions;

/**
 * Holds only the options; Minecraft's record also carries dimensions, registries and data-pack
 * configuration.
 */
public record WorldCreationContext(WorldOptions options) {
    /** options() */
    public WorldOptions m_246291_() { return options; }
}
