/*
 * Reads a binary file of sampled animation clips for a rig with a fixed node count. A first pass
 * walks the whole file to validate it and records, for each clip, its frame count, rate and the
 * byte offset of its data. These catalogs are shared per resource manager and id. A clip's floats
 * are read only when first requested, by reopening the source and skipping to that offset, and at
 * most four loaded clips are kept. sample blends one node's translation, rotation and scale
 * between two frames into a matrix.
 */
package com.evtenia.twodoors.client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Strict random-access reader for the generated binary action-sample contract. */
final class Clips {
	private static final int RETAINED_CLIPS = 4;
	/**
	 * Weak keys let a manager's catalog map be discarded once the manager is no longer referenced
	 * elsewhere.
	 */
	private static final Map<ResourceManager, Map<ResourceLocation, Catalog>> CATALOGS = new WeakHashMap<>();
	@FunctionalInterface interface Source { InputStream open() throws IOException; }
	/**
	 * data holds frames * nodes * 10 floats, per node translation xyz, a rotation quaternion x y z
	 * w and scale xyz; the bit sets record which nodes were scanned and which were found to move.
	 */
	private record Clip(int frames, float fps, float[] data, BitSet inspectedTranslations,
			BitSet animatedTranslations) {}
	/**
	 * offset is the byte position of the clip's first float in the file; values is its float
	 * count.
	 */
	private record Index(int frames, float fps, long offset, int values) {}
	record Catalog(int nodes, Map<String, Index> index) {}
	private final Source source;
	private final Map<String, Index> index;
	/**
	 * Access-ordered with eldest removal past four entries, so loading a fifth clip drops the
	 * least recently used one.
	 */
	private final LinkedHashMap<String, Clip> clips = new LinkedHashMap<>(4, .75F, true) {
		@Override protected boolean removeEldestEntry(Map.Entry<String, Clip> e) { return size() > RETAINED_CLIPS; }
	};
	private final int nodes;
	private final Vector3f translation = new Vector3f();
	private final Vector3f scale = new Vector3f();
	private final Quaternionf rotation = new Quaternionf();
	private final Quaternionf nextRotation = new Quaternionf();
	Clips(ResourceManager manager, ResourceLocation id, int expectedNodes) throws IOException {
		this(() -> manager.m_215593_(id).m_215507_(), expectedNodes,
				CATALOGS.computeIfAbsent(manager, key -> new HashMap<>()), id);
	}
	Clips(Source source, int expectedNodes) throws IOException {
		// Without an id, the catalog is read into a fresh map on every construction.
		this(source, expectedNodes, new HashMap<>(), null);
	}
	Clips(Source source, int expectedNodes, Map<ResourceLocation, Catalog> catalogs,
			ResourceLocation id) throws IOException {
		this.source = source; Catalog catalog = catalogs.get(id);
		if (catalog == null) { catalog = readCatalog(source, expectedNodes); catalogs.put(id, catalog); }
		// A catalog cached by an earlier read must match the node count asked for now.
		if (catalog.nodes != expectedNodes) throw new IOException("Sampled action rig changed without reloading resources");
		nodes = catalog.nodes; index = catalog.index;
	}
	static void clearCatalogs() { CATALOGS.clear(); }
	long maximumResidentBytes() {
		// Upper bound on memory for the retained clips: each costs 4 bytes per float, 128 of
		// overhead and two bit sets of ceil(nodes / 64) longs; sorted ascending, only the four
		// largest are summed. With 40 nodes the bit sets cost (40 + 63) / 64 * 16 = 16 bytes.
		return index.values().stream()
				.mapToLong(entry -> entry.values * 4L + 128L + ((nodes + 63L) / 64L) * 16L)
				.sorted().skip(Math.max(0, index.size() - RETAINED_CLIPS)).sum();
	}
	private static Catalog readCatalog(Source source, int expectedNodes) throws IOException {
		Map<String, Index> index = new HashMap<>();
		try (Counted counted = new Counted(new BufferedInputStream(source.open()))) {
			try (DataInputStream in = new DataInputStream(counted)) {
				// A fixed header int comes first, then the node count and a clip count that must
				// lie from 1 to 128.
				if (in.readInt() != 0x54444331) throw new IOException("Invalid sampled action header");
				int nodes = in.readInt(), count = in.readInt();
				if (nodes != expectedNodes || count < 1 || count > 128)
					throw new IOException("Invalid sampled action dimensions");
				long total = 0;
				for (int c = 0; c < count; c++) {
					String name = in.readUTF(); int frames = in.readInt(); float fps = in.readFloat();
					// Each clip needs 2 to 20000 frames and a finite rate above 0 and at most 240.
					if (frames < 2 || frames > 20_000 || !Float.isFinite(fps) || fps <= 0
							|| fps > 240) throw new IOException("Invalid sampled action: " + name);
					// Ten floats per node per frame: 600 frames of 40 nodes give 240000 floats.
					// The sum over clips is capped at 30000000, which also keeps the int cast in
					// range.
					long size = (long) frames * nodes * 10;
					total += size;
					if (total > 30_000_000L) throw new IOException("Sampled action budget exceeded");
					// Counted has just passed the name, frame count and rate, so its position is
					// where this clip's floats begin.
					if (index.put(name, new Index(frames, fps, counted.position, (int) size)) != null)
						throw new IOException("Duplicate action: " + name);
					// Skipping all but one byte and then reading it consumes exactly size * 4
					// bytes, keeping the next header aligned; a file cut short ends in an
					// exception.
					in.skipNBytes(size * 4 - 1);
					in.readByte();
				}
				// Any byte after the last clip rejects the file.
				if (in.read() != -1) throw new IOException("Trailing sampled action data");
				return new Catalog(nodes, Map.copyOf(index));
			}
		}
	}
	/**
	 * Counts the bytes consumed through it by single reads, bulk reads and skips.
	 */
	private static final class Counted extends FilterInputStream {
		private long position;
		Counted(InputStream input) { super(input); }
		@Override public int read() throws IOException { int value = in.read(); if (value >= 0) position++; return value; }
		@Override public int read(byte[] b, int off, int len) throws IOException { int count = in.read(b, off, len); if (count > 0) position += count; return count; }
		@Override public long skip(long amount) throws IOException { long count = in.skip(amount); position += count; return count; }
	}
	private Clip clip(String requested) {
		// Unknown actions fall back to "idle".
		String name = index.containsKey(requested) ? requested : "idle";
		Index entry = index.get(name);
		// Null only when neither the requested clip nor idle exists; a fallback is loaded and
		// cached under idle.
		if (entry == null) return null;
		Clip found = clips.get(name); if (found != null) return found;
		// On a cache miss the source is reopened and read from its start up to the clip's offset.
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(source.open()))) {
			in.skipNBytes(entry.offset); float[] data = new float[entry.values];
			for (int i = 0; i < data.length; i++) {
				data[i] = in.readFloat();
				// One non-finite value rejects the whole clip, reaching the caller as an unchecked
				// exception.
				if (!Float.isFinite(data[i]))
					throw new IOException("Nonfinite animation transform: " + name);
			}
			Clip loaded = new Clip(entry.frames, entry.fps, data, new BitSet(nodes),
					new BitSet(nodes));
			clips.put(name, loaded);
			return loaded;
		} catch (IOException e) { throw new UncheckedIOException(e); }
	}
	boolean animatesTranslation(String name, int node) {
		// The scan result is remembered per node in the clip.
		Clip c = clip(name);
		if (c == null) return false;
		if (!c.inspectedTranslations().get(node)) {
			int first = node * 10;
			// Each later frame's translation is compared with frame 0; the first axis differing by
			// more than 0.001 marks the node, and the outer break ends the frame scan.
			for (int frame = 1; frame < c.frames(); frame++) {
				int at = (frame * nodes + node) * 10;
				for (int axis = 0; axis < 3; axis++)
					if (Math.abs(c.data()[at + axis] - c.data()[first + axis]) > .001F) {
						c.animatedTranslations().set(node); break;
					}
				if (c.animatedTranslations().get(node)) break;
			}
			c.inspectedTranslations().set(node);
		}
		return c.animatedTranslations().get(node);
	}
	void sample(String name, float ticks, int node, Matrix4f destination) {
		Clip c = clip(name); if (c == null) return;
		// At 20 ticks per second, frame = ticks * fps / 20; at 30 fps, 40 ticks is frame 60.
		float frame = ticks * c.fps() / 20f;
		// These named clips and every story_ clip play once and hold their ends, while all others
		// loop; the test uses the requested name even when idle was loaded instead.
		if (!name.equals("look_back") && !name.equals("hide_transform") && !name.equals("hide_cover") && !name.startsWith("story_")) {
			// Looping wraps over frames - 1, so with 31 frames frame 60 becomes 0 and the last
			// frame is reached only as a blend target; negative values wrap forward.
			frame %= c.frames() - 1; if (frame < 0) frame += c.frames() - 1;
		} else frame = Math.max(0, Math.min(c.frames() - 1, frame));
		// next is clamped, so a clip held at its last frame blends that frame with itself.
		int first = (int) frame, next = Math.min(first + 1, c.frames() - 1);
		float alpha = frame - first;
		int a = (first * nodes + node) * 10, b = (next * nodes + node) * 10;
		translation.set(lerp(c.data(), a, b, 0, alpha), lerp(c.data(), a, b, 1, alpha),
				lerp(c.data(), a, b, 2, alpha));
		// Both quaternions are normalized before slerp, so stored rotations need not be unit
		// length.
		rotation.set(c.data()[a + 3], c.data()[a + 4], c.data()[a + 5], c.data()[a + 6]).normalize();
		nextRotation.set(c.data()[b + 3], c.data()[b + 4], c.data()[b + 5], c.data()[b + 6]).normalize();
		rotation.slerp(nextRotation, alpha);
		scale.set(lerp(c.data(), a, b, 7, alpha), lerp(c.data(), a, b, 8, alpha),
				lerp(c.data(), a, b, 9, alpha));
		// translation, rotation and scale are instance fields reused by every call, so concurrent
		// calls on one instance would overwrite each other.
		destination.translationRotateScale(translation, rotation, scale);
	}
	private static float lerp(float[] data, int a, int b, int component, float alpha) {
		return data[a + component] + (data[b + component] - data[a + component]) * alpha;
	}
}
