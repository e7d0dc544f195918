/*
 * Declares a single accessor that resolves a dimension as a level resource key.
 */
package com.evtenia.twodoors.network;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface Confirmation {
	ResourceKey<Level> twodoorsResolveDimension();
}
