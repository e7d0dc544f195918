package com.evtenia.twodoors.engine.util.my_util;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A value that belongs to one dimension.
 */
public record With<T>(ResourceKey<Level> dimension, T value) {}
