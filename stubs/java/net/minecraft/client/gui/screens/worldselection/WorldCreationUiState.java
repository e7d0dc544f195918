// Plain stand-in for Minecraft 1.20.1's WorldCreationUiState: the create-world screen's state, including the seed text field.
package net.minecraft.client.gui.screens.worldselection;

import java.nio.file.Path;
import java.util.Optional;
import java.util.OptionalLong;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

public class WorldCreationUiState {
    private final Path savesFolder;
    private WorldCreationContext settings;
    private final Optional<ResourceKey<WorldPreset>> preset;
    /**
     * setSeed only stores the text; Minecraft's also parses it into the settings' world options
     * and notifies listeners.
     */
    private String seed;

    public WorldCreationUiState(Path savesFolder, WorldCreationContext settings, Optional<ResourceKey<WorldPreset>> preset, OptionalLong seed) {
        this.savesFolder = savesFolder;
        this.settings = settings;
        this.preset = preset;
        this.seed = seed.isPresent() ? Long.toString(seed.getAsLong()) : "";
    }

    /** getSeed() */
    public String m_267747_() { return seed; }

    /** setSeed(text) */
    public void m_267759_(String seed) { this.seed = seed; }

    /** getSettings() */
    public WorldCreationContext m_267573_() { return settings; }
}
