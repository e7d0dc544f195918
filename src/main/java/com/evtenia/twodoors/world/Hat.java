/*
 * Keeps hat items with their player instead of letting them reach the world. A tossed hat, or any
 * hat in a dead player's drops, is serialized into a list in the player's persistent data. The
 * clone handler carries that list to the new player entity, and restore, run at the end of each
 * server player tick, moves stored hats back into the inventory or onto the cursor.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import java.util.Iterator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Hat {
private static final String RETURNING = "twodoors_returning_hats";

private static void retain(Player player, ItemStack hat) {
CompoundTag data = player.getPersistentData();
// Reads the existing list, appends one serialized stack and writes it back, so repeated calls
// build up one entry per stack.
ListTag hats = data.m_128437_(RETURNING, 10);
hats.add(hat.m_41739_(new CompoundTag()));
data.m_128365_(RETURNING, hats);
}

/**
 * Highest priority lets this cancel the toss before lower-priority handlers see it.
 */
@SubscribeEvent(priority = EventPriority.HIGHEST)
public static void toss(ItemTossEvent event) {
if (!(event.getPlayer() instanceof ServerPlayer player) || !event.getEntity().m_32055_().m_150930_(Doors.HAT.get())) return;
retain(player, event.getEntity().m_32055_());
event.setCanceled(true);
event.getEntity().m_146870_();
}

/**
 * Lowest priority means other handlers have already changed the drop list, so hats they added are
 * caught as well.
 */
@SubscribeEvent(priority = EventPriority.LOWEST)
public static void death(LivingDropsEvent event) {
if (!(event.getEntity() instanceof ServerPlayer player)) return;
Iterator<ItemEntity> drops = event.getDrops().iterator();
while (drops.hasNext()) {
ItemEntity item = drops.next();
if (!item.m_32055_().m_150930_(Doors.HAT.get())) continue;
retain(player, item.m_32055_());
// Removing through the iterator keeps the loop valid while the drop list shrinks.
drops.remove();
item.m_146870_();
}
}

@SubscribeEvent
public static void clone(PlayerEvent.Clone event) {
CompoundTag saved = event.getOriginal().getPersistentData();
// Copied only when the old entity held the list, so a player with nothing pending gets no entry.
if (saved.m_128425_(RETURNING, 9)) event.getEntity().getPersistentData().m_128365_(RETURNING, saved.m_128437_(RETURNING, 10).m_6426_());
}

@SubscribeEvent
public static void tick(TickEvent.PlayerTickEvent event) {
if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player && player.m_6084_())
restore(player);
}

public static void restore(ServerPlayer player) {
CompoundTag data = player.getPersistentData();
if (!data.m_128425_(RETURNING, 9)) return;
ListTag retained = new ListTag();
for (Tag entry : data.m_128437_(RETURNING, 10)) {
ItemStack hat = ItemStack.m_41712_((CompoundTag) entry);
// Entries that no longer match the hat are skipped, and since only retained entries are written
// back, they leave storage.
if (!hat.m_150930_(Doors.HAT.get())) continue;
if (player.m_150109_().m_36062_() >= 0) player.m_150109_().m_36054_(hat);
// Whatever the inventory step left goes onto an empty cursor as a copy, and the local stack
// becomes the empty constant so it is not retained.
if (!hat.m_41619_() && player.f_36096_.m_142621_().m_41619_()) {
player.f_36096_.m_142503_(hat.m_41777_());
hat = ItemStack.f_41583_;
}
if (!hat.m_41619_()) retained.add(hat.m_41739_(new CompoundTag()));
}
// Dropping the key once nothing is left makes the early return above fire on later ticks.
if (retained.isEmpty()) data.m_128473_(RETURNING);
else data.m_128365_(RETURNING, retained);
player.m_150109_().m_6596_();
if (player.f_8906_ != null) player.f_36096_.m_38946_();
}

public static boolean consumeUnstoredHat(ServerPlayer player) {
ItemStack cursor = player.f_36096_.m_142621_();
// The cursor is checked first: one item is taken from it and the method returns at once.
if (cursor.m_150930_(Doors.HAT.get())) {
cursor.m_41774_(1);
player.f_36096_.m_38946_();
return true;
}
CompoundTag data = player.getPersistentData();
ListTag hats = data.m_128437_(RETURNING, 10);
// Only the first matching entry loses one item: a stack of 2 is written back as 1, a stack of 1 is
// removed, and the key goes once the list empties; false means no hat was found anywhere.
for (int i = 0; i < hats.size(); i++) {
ItemStack hat = ItemStack.m_41712_(hats.m_128728_(i));
if (!hat.m_150930_(Doors.HAT.get())) continue;
hat.m_41774_(1);
if (hat.m_41619_()) hats.remove(i);
else hats.set(i, hat.m_41739_(new CompoundTag()));
if (hats.isEmpty()) data.m_128473_(RETURNING);
else data.m_128365_(RETURNING, hats);
return true;
}
return false;
}

private Hat() {}
}
