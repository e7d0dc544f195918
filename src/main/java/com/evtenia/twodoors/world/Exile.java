/*
 * Loads a recorded path and facing for the Doorman, plus a shorter hat track, from a bundled JSON
 * resource once at class load, and drives a Doorman actor along it. tick turns the party's
 * dialogue playback position into a frame, or jumps to 3200 once the end island has been heard,
 * and hands it to apply. apply pins the actor to the interpolated pose relative to the party's
 * cell, switches to hat form from HAT_TICK onward and fires a one-time particle burst. A missing
 * resource or any bad length or value makes loading fail with IllegalStateException.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Doorman;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Recorded Doorman motion for the exile scene that follows the end island. */
public final class Exile {
	public static final String CLIP = "story_exile_dialogue";
	/**
	 * HAT_TICK is the last index of FRAMES (3120 - 1), so the hat track starts where the body
	 * track ends.
	 */
	public static final int HAT_TICK = 3119;
	public record Pose(Vec3 position, float yaw){}
	/**
	 * One pose per tick; tick converts dialogue seconds at 20 frames per second.
	 */
	private static final Pose[] FRAMES = new Pose[3120];
	private static final Pose[] HAT = new Pose[82];
	/**
	 * One height per hat frame, parallel to HAT; loading rejects zero or negative values.
	 */
	private static final float[] HAT_HEIGHT = new float[82];

	static {
		try (var stream = Exile.class.getResourceAsStream("/data/twodoors/scenes/exile_motion.json")) {
			if (stream == null) throw new IOException("Missing exile recording");
			var data = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
			var rows = data.getAsJsonArray("frames");
			if (rows.size() != FRAMES.length) throw new IOException("Invalid exile recording length");
			for (int i = 0; i < FRAMES.length; i++) {
				var row = rows.get(i).getAsJsonArray();
				double x = row.get(0).getAsDouble(), y = row.get(1).getAsDouble(), z = row.get(2).getAsDouble();
				float yaw = row.get(3).getAsFloat();
				// Summing the coordinates catches any NaN or infinity in one test, because either
				// one carries through addition.
				if (!Double.isFinite(x + y + z) || !Float.isFinite(yaw)) throw new IOException("Non-finite exile pose");
				FRAMES[i] = new Pose(new Vec3(x, y, z), yaw);
			}
			var hats = data.getAsJsonArray("hat");
			if (hats.size() != HAT.length) throw new IOException("Invalid hat recording length");
			for (int i = 0; i < HAT.length; i++) {
				var row = hats.get(i).getAsJsonArray();
				double x = row.get(0).getAsDouble(), y = row.get(1).getAsDouble(), z = row.get(2).getAsDouble();
				float yaw = row.get(3).getAsFloat(), height = row.get(4).getAsFloat();
				if (!Double.isFinite(x + y + z) || !Float.isFinite(yaw) || !Float.isFinite(height) || height <= 0)
					throw new IOException("Invalid hat transform");
				HAT[i] = new Pose(new Vec3(x, y, z), yaw);
				HAT_HEIGHT[i] = height;
			}
		} catch (IOException exception) { throw new IllegalStateException(exception); }
	}

	/**
	 * Clamps the tick to the recording, then blends position and yaw between neighbouring frames.
	 * For example, tick 10.25 gives a point 25% of the way from frame 10 to frame 11, and any tick
	 * past 3119 repeats the last frame.
	 */
	public static Pose pose(float tick) {
		float time = Mth.m_14036_(tick, 0, FRAMES.length - 1);
		int i = (int) time;
		// The min keeps b on the last frame when i is already the final index.
		Pose a = FRAMES[i], b = FRAMES[Math.min(FRAMES.length - 1, i + 1)];
		return new Pose(a.position.m_165921_(b.position, time - i), Mth.m_14189_(time - i, a.yaw, b.yaw));
	}

	/**
	 * Offsets by HAT_TICK, so tick 3119 reads hat frame 0 and tick 3200 reads frame 81; earlier
	 * ticks all read frame 0.
	 */
	public static float hatHeight(float tick) {
		float time = Mth.m_14036_(tick - HAT_TICK, 0, HAT.length - 1);
		int i = (int) time;
		return Mth.m_14179_(time - i, HAT_HEIGHT[i], HAT_HEIGHT[Math.min(HAT.length - 1, i + 1)]);
	}

	private static boolean active(Party party) {
		return Staging.previous(party) == Stage.END_ISLAND && Gate.required(party);
	}

	public static void tick(Party party, Doorman actor) {
		if (actor == null || !active(party) || !Outdoors.active(party)) return;
		double seconds = Dialogue.sourceSeconds(party.id);
		// Before the end island is heard, dialogue seconds map to frames from 1845 s onward, e.g.
		// 1850 s gives round(5 × 20) = 100. Earlier or non-finite times give a negative frame and
		// skip the tick.
		int frame = party.heard.contains(Stage.END_ISLAND.id) ? 3200
				: Double.isFinite(seconds) ? (int) Math.round((seconds - 1845) * 20) : -1;
		if (frame < 0) return;
		// Scene ticks are stored and gifts refreshed only when the actor first crosses into the
		// hat range, not on every tick after it.
		if (frame >= HAT_TICK && actor.getSceneTicks() < HAT_TICK) {
			actor.setSceneTicks(frame);
			Gifts.refresh(party, actor, Sessions.members(party));
		}
		apply(party, actor, frame);
	}

	public static void apply(Party party, Doorman actor, int frame) {
		if (!active(party) || !actor.m_9236_().m_46472_().equals(Stage.HUB.dimension())) return;
		Pose pose = pose(frame);
		actor.m_21557_(true); actor.m_20242_(true); actor.m_21573_().m_26573_(); actor.m_20256_(Vec3.f_82478_);
		// Scene ticks are kept within 0..3200.
		actor.setSceneTicks(Mth.m_14045_(frame, 0, 3200));
		actor.setStoryClip(CLIP);
		// Recorded x and z are offsets from the party's cell; y is used as recorded.
		actor.m_146884_(pose.position.m_82520_(party.cellX(), 0, party.cellZ()));
		actor.m_146922_(pose.yaw); actor.f_20883_ = actor.f_20885_ = pose.yaw; actor.m_146926_(0); actor.f_19789_ = 0;
		// Because && binds tighter than ||, this is true when the main hand holds anything other
		// than the hat, or the off hand holds anything.
		boolean otherGift = !actor.m_21205_().m_41619_()
				&& !actor.m_21205_().m_150930_(com.evtenia.twodoors.Doors.HAT.get())
				|| !actor.m_21206_().m_41619_();
		boolean hat = frame >= HAT_TICK && !otherGift;
		actor.setHatForm(hat);
		if (hat) {
			// The index is clamped, so frame 3200 and later use hat anchor 81.
			Pose anchor = HAT[Mth.m_14045_(frame - HAT_TICK, 0, HAT.length - 1)];
			actor.m_146884_(anchor.position.m_82520_(party.cellX(), 0, party.cellZ()));
			actor.m_146922_(anchor.yaw); actor.f_20883_ = actor.f_20885_ = anchor.yaw;
		}
		actor.m_6842_(hat && actor.m_21205_().m_41619_());
		// heard.add is false once the flag exists, so the particles and the save mark happen once
		// per party.
		if (hat && party.heard.add("exile:hat_transform") && actor.m_9236_() instanceof ServerLevel level) {
			level.m_8767_(ParticleTypes.f_123759_, actor.m_20185_(), actor.m_20186_() + 0.5,
					actor.m_20189_(), 24, 0.35, 0.5, 0.35, 0.02);
			Journey.get(level.m_7654_()).m_77762_();
		}
	}

	private Exile(){}
}
