// Plain stand-in for Minecraft 1.20.1's ResourceProvider: only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    /** getResource(id) */
    Optional<Resource> m_213713_(ResourceLocation id);
    /** getResourceOrThrow(id) */
    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
