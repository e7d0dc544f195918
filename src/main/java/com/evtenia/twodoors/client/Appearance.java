/*
 * Maps an animation frame to a 0 to 1 reveal progress, with each reveal using its own frame
 * window.
 */
package com.evtenia.twodoors.client;

/** Pure progress mappings for frame-driven player and monitor reveals. */
final class Appearance {
	static float keeper(float frame) {
		return fade(frame, 27, 126);
	}

	static float monitor(float frame) {
		return fade(frame, 25, 97);
	}

	static float miniaturePlayer(float frame) {
		return fade(frame, 81, 95);
	}

	/**
	 * The mapping is linear and clamped: keeper at frame 76.5 gives (76.5-27)/99 = 0.5.
	 */
	private static float fade(float frame, int start, int end) {
		return Math.max(0F, Math.min(1F, (frame - start) / (end - start)));
	}

	private Appearance() {}
}
