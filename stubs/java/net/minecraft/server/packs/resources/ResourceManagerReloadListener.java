// Plain stand-in for Minecraft 1.20.1's ResourceManagerReloadListener: only the members this mod calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    /** onResourceManagerReload(manager) */
    void m_6213_(ResourceManager manager);
}
