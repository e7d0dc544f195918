/*
 * Loads finale keyframes once at class load: a 1000-frame work track and a 359-frame capture track
 * for each named object, plus per-frame transforms for held doors. keeper reads the work track
 * before CAPTURE_START and the capture track after it; doorman and props each read a single track.
 * Samples blend between whole-tick frames and are clamped to the ends of each track.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Finale keyframes loaded from a bundled scene resource. */
public final class Finale {
	/**
	 * CAPTURE_START + 358 = 1709 = END, so the last capture frame lands on END.
	 */
	public static final int CAPTURE_START = 1351, END = 1709;
	public static final String DOORMAN_CLIP = "story_final_capture";
	/** Body heights in the source model. */
	public static final double KEEPER_HEIGHT = 4.04031549, DOORMAN_HEIGHT = 3.898236059;
	/** The source floor and origin heights. */
	public static final double SOURCE_FLOOR_Y = 150.0;
	public static final double SOURCE_ORIGIN_Y = 148.2605523442841;

	public record Pose(Vec3 position, float yaw, boolean visible, Vec3 scale) {}
	private static final Map<String, Pose[]> WORK = new HashMap<>(), CAPTURE = new HashMap<>();
	private static JsonObject heldDoors;

	static {
		try (var in = Finale.class.getResourceAsStream("/data/twodoors/scenes/finale_set.json")) {
			if (in == null) throw new IOException("Missing finale choreography");
			var data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			read(data.getAsJsonObject("work"), WORK, 1000); read(data.getAsJsonObject("capture"), CAPTURE, 359);
			heldDoors = data.getAsJsonObject("heldDoors");
		} catch (IOException exception) { throw new IllegalStateException(exception); }
	}

	/**
	 * Converts source units to blocks by scaling the keeper's 4.04-unit height to 2.2 blocks times
	 * the visual scale; a scale of 1 gives about 0.5445.
	 */
	public static double units(float keeperVisualScale) {
		return keeperVisualScale * 2.2 / KEEPER_HEIGHT;
	}
	/**
	 * At scale 1 this is about 0.5445 × 1.7394 ≈ 0.947 blocks.
	 */
	public static double floorOffset(float keeperVisualScale) { return units(keeperVisualScale) * (SOURCE_FLOOR_Y - SOURCE_ORIGIN_Y); }
	public static Pose keeper(float tick) { return tick < CAPTURE_START ? sample(WORK.get("keeper"), tick) : sample(CAPTURE.get("keeper"), tick - CAPTURE_START); }
	public static Pose doorman(float tick) { return sample(CAPTURE.get("doorman"), tick - CAPTURE_START); }
	public static Pose prop(String key, float tick) { return sample(WORK.get(key), Math.min(999, tick)); }

	/**
	 * Returns null when Giant reports no held door. Before tick 700 it uses the "first" track,
	 * otherwise "second". Each row has 12 floats: translation, two rotation sets applied Z, Y, X,
	 * and scale. Every value, angles included, is blended linearly.
	 */
	public static Matrix4f heldDoor(float tick) {
		if (!Giant.holdingDoor(tick)) return null;
		var rows = heldDoors.getAsJsonArray(tick < 700 ? "first" : "second");
		float t = Mth.m_14036_(tick, 0, 999f);
		// Rows are read up to index 999, so each held-door track needs at least 1000 entries.
		int i = (int) t; var a = rows.get(i).getAsJsonArray(); var b = rows.get(Math.min(i + 1, 999)).getAsJsonArray();
		float[] v = new float[12]; for (int j = 0; j < 12; j++) v[j] = Mth.m_14179_(t - i, a.get(j).getAsFloat(), b.get(j).getAsFloat());
		return new Matrix4f().translation(v[0], v[1], v[2]).rotateZ(v[5]).rotateY(v[4]).rotateX(v[3]).rotateZ(v[8]).rotateY(v[7]).rotateX(v[6]).scale(v[9], v[10], v[11]);
	}

	private static Pose sample(Pose[] rows, float tick) {
		// Position, yaw and scale are blended, but visibility is taken from the earlier frame.
		float t = Mth.m_14036_(tick, 0, rows.length - 1); int i = (int) t; Pose a = rows[i], b = rows[Math.min(i + 1, rows.length - 1)];
		return new Pose(a.position.m_165921_(b.position, t - i), Mth.m_14189_(t - i, a.yaw, b.yaw), a.visible,
				a.scale.m_165921_(b.scale, t - i));
	}
	private static void read(JsonObject source, Map<String, Pose[]> out, int length) throws IOException {
		for (var entry : source.entrySet()) {
			var rows = entry.getValue().getAsJsonArray(); if (rows.size() != length) throw new IOException("Invalid finale length");
			Pose[] poses = new Pose[length];
			for (int i = 0; i < length; i++) {
				var r = rows.get(i).getAsJsonArray(); double[] n = new double[7]; int j = 0;
				// Columns 0–3 are x, y, z and yaw, and columns 5–7 are scale; column 4 is read
				// separately as the visibility flag.
				for (int k : new int[]{0,1,2,3,5,6,7}) { n[j] = r.get(k).getAsDouble(); if (!Double.isFinite(n[j++])) throw new IOException("Non-finite finale transform"); }
				poses[i] = new Pose(new Vec3(n[0], n[1], n[2]), (float) n[3], r.get(4).getAsBoolean(),
						new Vec3(n[4], n[5], n[6]));
			}
			out.put(entry.getKey(), poses);
		}
	}
	private Finale(){}
}
