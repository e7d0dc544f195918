/*
 * Places a fixed set of eleven eye and mouth scene actors in a party's flesh tunnel and holds them
 * in place. spawn tags each part with its list index in persistent data and creates only the
 * indices not already present for that party. tick replaces an old crawler actor by spawning the
 * set and discarding the crawler, and re-applies each part's placement while blocking normal AI.
 * Positions are offsets from the party's cell in x and z, with an absolute y.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** Fixed eye and mouth parts of the flesh tunnel. */
public final class Flesh {
	/**
	 * Ceiling parts get pitch 90, wall parts pitch 0.
	 */
	public record Feature(String slot, double x, double y, double z, float yaw, boolean ceiling) {}

	/**
	 * Wall parts sit at x -0.97 (yaw -90) or 1.97 (yaw 90); ceiling parts sit at x 0.5, y 67.97.
	 */
	private static final List<Feature> FEATURES = List.of(
			new Feature("flesh_mouth", -0.97, 65.0, 4.8, -90, false),
			new Feature("flesh_eye", 1.97, 66.0, 5.6, 90, false),
			new Feature("flesh_eye", -0.97, 66.5, 8.5, -90, false),
			new Feature("flesh_mouth", 1.97, 65.2, 9.3, 90, false),
			new Feature("flesh_mouth", -0.97, 65.0, 13.2, -90, false),
			new Feature("flesh_eye", 1.97, 66.3, 14.1, 90, false),
			new Feature("flesh_eye", -0.97, 65.8, 17.3, -90, false),
			new Feature("flesh_mouth", 1.97, 65.0, 17.8, 90, false),
			new Feature("flesh_mouth", 0.5, 67.97, 6.2, 0, true),
			new Feature("flesh_mouth", 0.5, 67.97, 11.3, 0, true),
			new Feature("flesh_eye", 0.5, 67.97, 16.2, 0, true));

	public static List<Feature> features() { return FEATURES; }
	public static boolean isFeature(Actor actor) {
		return actor.getSlot().equals("flesh_eye") || actor.getSlot().equals("flesh_mouth");
	}

	/** Adds only the parts that are missing for the party. */
	public static void spawn(ServerLevel level, Party party) {
		Set<Integer> present = new HashSet<>();
		// Only actors of this party that are flesh parts count, keyed by their FleshPart index.
		for (Entity entity : level.m_8583_()) if (entity instanceof Actor actor && party.id.equals(actor.getParty())
				&& isFeature(actor)) present.add(actor.getPersistentData().m_128451_("FleshPart"));
		for (int i = 0; i < FEATURES.size(); i++) {
			if (present.contains(i)) continue;
			var feature = FEATURES.get(i);
			Actor actor = (Actor) ((EntityType) com.evtenia.twodoors.Doors.SCENE_ENTITY.get()).m_20615_(level);
			// If creation fails, that part is skipped for this call.
			if (actor == null) continue;
			actor.configure(feature.slot, party.id, 1, 0, 0);
			actor.getPersistentData().m_128359_("twodoors_party", party.id.toString());
			actor.getPersistentData().m_128405_("FleshPart", i);
			hold(actor, party, feature); level.m_7967_(actor);
		}
	}

	/** Removes superseded legacy actors; returns true only when normal AI must not run. */
	public static boolean tick(Actor actor) {
		// Outside the flesh tunnel dimension, normal AI runs.
		if (!actor.m_9236_().m_46472_().equals(Stage.FLESH_TUNNEL.dimension())) return false;
		boolean legacy = actor.getSlot().equals("flesh_crawler");
		if (!legacy && !isFeature(actor)) return false;
		var p = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
		// AI stays blocked even when the actor's party is unknown.
		if (p == null) return true;
		if (legacy) { spawn((ServerLevel) actor.m_9236_(), p); actor.m_146870_(); return true; }
		int index = actor.getPersistentData().m_128451_("FleshPart");
		// An index outside the list leaves the actor where it is, with AI still blocked.
		if (index >= 0 && index < FEATURES.size()) hold(actor, p, FEATURES.get(index));
		return true;
	}

	/**
	 * Stops navigation, disables gravity and zeroes velocity, then sets every body and head yaw
	 * field along with the current and previous pitch. With the previous and current values equal,
	 * no turn appears between ticks. Fall distance is reset to 0.
	 */
	private static void hold(Actor actor, Party p, Feature f) {
		actor.m_21573_().m_26573_(); actor.m_20242_(true); actor.m_20256_(Vec3.f_82478_);
		actor.m_6034_(p.cellX() + f.x, f.y, p.cellZ() + f.z);
		actor.m_146922_(f.yaw); actor.f_20886_ = actor.f_20885_ = actor.f_20884_ = actor.f_20883_ = f.yaw;
		actor.m_146926_(f.ceiling ? 90 : 0); actor.f_19860_ = actor.m_146909_(); actor.f_19789_ = 0;
	}
	private Flesh(){}
}
