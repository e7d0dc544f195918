package com.evtenia.twodoors.engine.core.chunk_loading;

/**
 * Keeps the chunks within radius chunks of center loaded while a player holds it.
 */
public record Loader(Chunk center, int radius) {}
