// Plain stand-in for Minecraft 1.20.1's PreparableReloadListener: only the members this mod calls.
package net.minecraft.server.packs.resources;

/** Something that reloads from the resources; the plain kind is ResourceManagerReloadListener. */
public interface PreparableReloadListener { }
