/*
 * Pins head actors in the hub dimension in place and sets their facing every tick. tick returns
 * false for anything else, so callers can fall through. For heads it removes a yellow head once
 * the party is in the hub with a last scene other than the sunset field, refreshes an anchor in
 * persistent data and snaps the actor to it.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

public final class Heads {
public static final float HIGH_YAW = 177, LOW_YAW = 187;
/**
 * With cellX 100 and cellZ 200 the lower head sits at (99.7, 65.15, 209.72) and the upper at
 * (101.85, 66.5, 209.72).
 */
public static Vec3 position(Party party, boolean lower) { return new Vec3(party.cellX() + (lower ? -.3 : 1.85), lower ? 65.15 : 66.5, party.cellZ() + 9.72); }
public static float facing(boolean lower) { return lower ? LOW_YAW : HIGH_YAW; }
public static boolean isHead(Actor actor) {
return (actor.getSlot().equals("yellow_head") || actor.getSlot().equals("cabeza_payaso"))
&& actor.m_9236_().m_46472_().equals(Stage.HUB.dimension());
}
public static boolean tick(Actor actor) {
if (!isHead(actor)) return false;
CompoundTag tag = actor.getPersistentData();
Party owner = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
if (owner != null && owner.stage.equals(Stage.HUB.id) && actor.getSlot().equals("yellow_head")
&& !owner.lastScene.equals(Stage.SUNSET_FIELD.id)) {
actor.m_146870_();
return true;
}
String appearance = tag.m_128461_("twodoors_appearance");
if (Clown.isHead(actor)) {
Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
if (party != null) {
Vec3 at = Clown.headPosition(party);
tag.m_128347_("HeadAnchorX", at.f_82479_); tag.m_128347_("HeadAnchorY", at.f_82480_); tag.m_128347_("HeadAnchorZ", at.f_82481_);
}
}
if (appearance.equals("hub.yellow_head.0") || appearance.equals("hub.yellow_head.1")) {
Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
if (party != null) {
// Appearance index 1 is the lower slot and index 0 the upper.
boolean lower = appearance.endsWith(".1");
Vec3 at = position(party, lower);
tag.m_128347_("HeadAnchorX", at.f_82479_); tag.m_128347_("HeadAnchorY", at.f_82480_); tag.m_128347_("HeadAnchorZ", at.f_82481_);
tag.m_128350_("HeadYaw", facing(lower));
}
}
// Heads with no computed anchor capture their current position once, and later ticks find the key
// and keep that spot.
if (!tag.m_128441_("HeadAnchorX")) {
tag.m_128347_("HeadAnchorX", actor.m_20185_()); tag.m_128347_("HeadAnchorY", actor.m_20186_()); tag.m_128347_("HeadAnchorZ", actor.m_20189_());
tag.m_128350_("HeadYaw", actor.m_146908_());
}
actor.m_21573_().m_26573_(); actor.m_20242_(true); actor.m_20256_(Vec3.f_82478_);
actor.m_6034_(tag.m_128459_("HeadAnchorX"), tag.m_128459_("HeadAnchorY"), tag.m_128459_("HeadAnchorZ"));
float yaw = tag.m_128457_("HeadYaw");
if (Clown.isHead(actor)) {
Party party = Journey.get(actor.m_20194_()).parties.get(actor.getParty());
if (party != null) Clown.advance(actor, party, Sessions.members(party));
// Clown heads ignore the stored yaw and use one derived from sky ticks after advancing.
yaw = Clown.headYaw(actor.getSkyTicks());
}
// The same yaw goes to every rotation field so body and head agree.
actor.m_146922_(yaw); actor.f_20886_ = yaw; actor.f_20885_ = yaw; actor.f_20884_ = yaw; actor.f_20883_ = yaw; actor.f_19789_ = 0.0F;
return true;
}
private Heads() {}
}
