/*
 * Places one owner-bound item pickup per player on the backroom village stage and lets only its
 * owner collect it. prepare returns early when the player's twodoors_given data already flags the
 * party's key, or when a matching entity for that owner lies near the cell; otherwise it spawns
 * one. pickup cancels collection by anyone else, and received sets the flag that stops further
 * spawning.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Places owner-bound pickups and lets only their owner collect them. */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Pickups {
    public static void prepare(ServerPlayer player, Party party) {
        // Runs only on that stage and only when the player's f_19797_ value is a multiple of 20.
        if (!party.stage.equals(Stage.BACKROOM_VILLAGE.id) || player.f_19797_ % 20 != 0) return;
        // The key includes the party id, so each new party gives the player a new pickup.
        String key = party.id + ":shotgun";
        CompoundTag given = player.getPersistentData().m_128469_("twodoors_given");
        if (given.m_128471_(key)) return;
        boolean original = Blocks.originalMap(party);
        // On the original map the item sits at another offset from the cell origin and one block
        // higher.
        double x = party.cellX() + (original ? -19.35 : 0.5), z = party.cellZ() + (original ? -3.39 : 15.5);
        // Look for this player's existing pickup around the cell.
        List<ItemEntity> nearby = player.m_284548_().m_6443_(ItemEntity.class,
            new AABB(party.cellX() - 90, 0, party.cellZ() - 30, party.cellX() + 50, 256, party.cellZ() + 50),
            e -> e.getPersistentData().m_128461_("twodoors_pickup").equals(key)
            && e.getPersistentData().m_128403_("twodoors_pickup_owner") && e.getPersistentData().m_128342_("twodoors_pickup_owner").equals(player.m_20148_()));
        // On the original map, pickups from another map revision are removed from the world and
        // from the list, so a fresh one replaces them.
        if (original) nearby.removeIf(entity -> {
            if (entity.getPersistentData().m_128461_("twodoors_map_revision").equals(Builder.revision(Stage.BACKROOM_VILLAGE))) return false;
            entity.m_146870_(); return true;
        });
        if (!nearby.isEmpty()) return;
        ItemEntity entity = new ItemEntity(player.m_9236_(), x, original ? 66.1D : 65.1D, z, new ItemStack(Doors.SHOTGUN.get()));
        entity.m_20334_(0, 0, 0); entity.m_149678_();
        entity.getPersistentData().m_128359_("twodoors_map_revision", original ? Builder.revision(Stage.BACKROOM_VILLAGE) : party.mapRevisions.getOrDefault(Stage.BACKROOM_VILLAGE.id, "legacy"));
        entity.getPersistentData().m_128359_("twodoors_party", party.id.toString()); entity.getPersistentData().m_128359_("twodoors_pickup", key);
        entity.getPersistentData().m_128362_("twodoors_pickup_owner", player.m_20148_());
        player.m_284548_().m_7967_(entity);
    }

    @SubscribeEvent
    public static void pickup(EntityItemPickupEvent event) {
        CompoundTag tag = event.getItem().getPersistentData();
        if (!tag.m_128441_("twodoors_pickup")) return;
        // Pickups without an owner tag cannot be collected by anyone.
        if (!tag.m_128403_("twodoors_pickup_owner") || !tag.m_128342_("twodoors_pickup_owner").equals(event.getEntity().m_20148_()))
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void received(PlayerEvent.ItemPickupEvent event) {
        CompoundTag tag = event.getOriginalEntity().getPersistentData();
        if (!tag.m_128441_("twodoors_pickup")) return;
        // Remember that the owner has received this pickup.
        if (tag.m_128403_("twodoors_pickup_owner") && tag.m_128342_("twodoors_pickup_owner").equals(event.getEntity().m_20148_())) {
            CompoundTag given = event.getEntity().getPersistentData().m_128469_("twodoors_given");
            given.m_128379_(tag.m_128461_("twodoors_pickup"), true);
            // Writing the compound back keeps the flag even when the lookup returned a compound
            // not yet stored on the player.
            event.getEntity().getPersistentData().m_128365_("twodoors_given", given);
        }
    }

    private Pickups() {}
}
