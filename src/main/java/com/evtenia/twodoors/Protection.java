/*
 * Forge event handlers that stop damage, block changes, explosions, mob griefing and some item
 * uses. Two tests drive every rule: Sessions.protectedLevel covers a whole level, and
 * Doors.protectedEntrance covers single positions in any level. A player Sessions marks as
 * previewing is spared damage, and their interactions in protected levels are cancelled. Deaths in
 * protected levels go to Sessions.handleDeath, which decides whether the death is cancelled.
 */
package com.evtenia.twodoors;

import com.evtenia.twodoors.world.Doors;
import com.evtenia.twodoors.world.Sessions;
import com.evtenia.twodoors.world.Stage;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.FireChargeItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class Protection {
    @SubscribeEvent
    public static void previewDamage(LivingHurtEvent e) {
        // Only server players are checked; other living entities take damage as usual.
        if (e.getEntity() instanceof ServerPlayer p && Sessions.isPreviewing(p.m_20148_())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        // Short-circuit order means Sessions.handleDeath is only called for deaths in protected
        // levels, and the death is cancelled only when it returns true.
        if (e.getEntity() instanceof ServerPlayer p && Sessions.protectedLevel(p.m_9236_()) && Sessions.handleDeath(p)) e.setCanceled(true);
    }

    /**
     * An accessor that is not a Level never counts as guarded, so only the entrance test can apply
     * to it.
     */
    private static boolean guarded(LevelAccessor level) { return level instanceof Level l && Sessions.protectedLevel(l); }

    @SubscribeEvent
    public static void startBreaking(PlayerInteractEvent.LeftClickBlock e) {
        // Cancelled anywhere in a guarded level, or at a protected entrance in any level.
        if (guarded(e.getLevel()) || Doors.protectedEntrance(e.getLevel(), e.getPos())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent e) {
        // The same two-way test, applied to the break itself rather than the click that starts it.
        if (guarded(e.getLevel()) || Doors.protectedEntrance(e.getLevel(), e.getPos())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent e) {
        // The position tested is where the block would be placed, so nothing can be built into an
        // entrance.
        if (guarded(e.getLevel()) || Doors.protectedEntrance(e.getLevel(), e.getPos())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void piston(PistonEvent.Pre e) {
        // A guarded level refuses every piston move before its structure is even looked at.
        if (guarded(e.getLevel())) {
            e.setCanceled(true);
            return;
        }
        PistonStructureResolver structure = e.getStructureHelper();
        // With no helper, or when its m_60422_ check returns false, nothing is tested and the move
        // goes on.
        if (structure == null || !structure.m_60422_()) return;
        // Both position lists go into a new ArrayList, so addAll never changes the resolver's own
        // list.
        ArrayList<BlockPos> affected = new ArrayList<>(structure.m_60436_());
        affected.addAll(structure.m_60437_());
        for (BlockPos pos : affected) {
            // Each position is tested as it stands and also at a neighbour found from the piston
            // direction (its m_122424_ form when retracting), so blocks next to an entrance along
            // the move are covered too; the first hit cancels.
            if (Doors.protectedEntrance(e.getLevel(), pos) || Doors.protectedEntrance(e.getLevel(), pos.m_121945_(e.getPistonMoveType().isExtend ? e.getDirection() : e.getDirection().m_122424_()))) {
                e.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate e) {
        // In a guarded level the explosion still fires, but with both lists empty it breaks no
        // blocks and hits no entities; elsewhere only entrance positions are spared.
        if (guarded(e.getLevel())) {
            e.getAffectedBlocks().clear();
            e.getAffectedEntities().clear();
        } else e.getAffectedBlocks().removeIf(pos -> Doors.protectedEntrance(e.getLevel(), pos));
    }

    @SubscribeEvent
    public static void grief(EntityMobGriefingEvent e) {
        // This sets a DENY result instead of cancelling, and it covers every entity in a protected
        // level.
        if (Sessions.protectedLevel(e.getEntity().m_9236_())) e.setResult(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void useBlock(PlayerInteractEvent.RightClickBlock e) {
        // The entrance check runs whether or not the level is protected; denying only the item
        // still lets the block itself be used.
        if (Doors.protectedEntrance(e.getLevel(), e.getPos())) {
            Item item = e.getItemStack().m_41720_();
            if (item instanceof AxeItem || item instanceof ShovelItem || item instanceof HoeItem
                    || item instanceof FlintAndSteelItem || item instanceof FireChargeItem
                    || item instanceof BucketItem || item instanceof BlockItem)
                e.setUseItem(Event.Result.DENY);
        }
        // The rules below apply only in protected levels.
        if (!Sessions.protectedLevel(e.getLevel())) return;
        // A previewing player's click is cancelled outright, with both the block and the item
        // blocked.
        if (Sessions.isPreviewing(e.getEntity().m_20148_())) {
            e.setCanceled(true);
            return;
        }
        Block block = e.getLevel().m_8055_(e.getPos()).m_60734_();
        // On a door only the item is denied and the method returns, so the door still opens and
        // the item list below is skipped.
        if (block instanceof DoorBlock) {
            e.setUseItem(Event.Result.DENY);
            return;
        }
        Item i = e.getItemStack().m_41720_();
        // The same item classes as the entrance list, checked against any block in the level.
        if (i instanceof BlockItem || i instanceof BucketItem || i instanceof FlintAndSteelItem
                || i instanceof FireChargeItem || i instanceof HoeItem || i instanceof AxeItem || i instanceof ShovelItem)
            e.setUseItem(Event.Result.DENY);
    }

    @SubscribeEvent
    public static void useItem(PlayerInteractEvent.RightClickItem e) {
        // Outside protected levels every item use goes through.
        if (!Sessions.protectedLevel(e.getLevel())) return;
        Item i = e.getItemStack().m_41720_();
        // The item is read first, but a previewing player is cancelled before it is looked at.
        if (Sessions.isPreviewing(e.getEntity().m_20148_())) {
            e.setCanceled(true);
            return;
        }
        // Since && binds tighter than ||, the dimension test limits only ender pearls, which are
        // allowed only in Stage.FINAL_VOID; buckets, Items.f_42730_ and spawn eggs are always
        // cancelled.
        if (i instanceof BucketItem || i instanceof EnderpearlItem && !e.getLevel().m_46472_().equals(Stage.FINAL_VOID.dimension())
                || i == Items.f_42730_ || i instanceof SpawnEggItem)
            e.setCanceled(true);
    }
}
