package com.evtenia.twodoors.engine.core.chunk_loading;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * A chunk in a given dimension.
 */
public record Chunk(ResourceKey<Level> dimension, ChunkPos pos) {}
