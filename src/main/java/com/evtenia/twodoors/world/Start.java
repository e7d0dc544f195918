/*
 * Sets up a fixed start for a world created with SEED: spawn point, first-login placement, and a
 * one-time door site. StartData, stored on the server level, records whether this start is active
 * and whether the doors have been placed. create enables it when the spawn is chosen, login moves
 * each new player to SPAWN once, and firstDoors offers the door site only until placed records it.
 */
package com.evtenia.twodoors.world;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Start {
    public static final long SEED = 1155102226436184063L;
    public static final BlockPos SPAWN = new BlockPos(43, 63, 2);
    public static final BlockPos DOORS = SPAWN.m_122020_(6);
    private static final String ARRIVED = "twodoors_initial_spawn";

    public static final class StartData extends SavedData {
        /**
         * Both flags load as false when absent, so a world without this start stays disabled.
         */
        public boolean enabled, doorsPlaced;

        private static StartData load(CompoundTag data) {
            StartData start = new StartData();
            start.enabled = data.m_128471_("Enabled");
            start.doorsPlaced = data.m_128471_("DoorsPlaced");
            return start;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag data) {
            data.m_128379_("Enabled", enabled);
            data.m_128379_("DoorsPlaced", doorsPlaced);
            return data;
        }
    }

    public static StartData get(ServerLevel level) { return level.m_7654_().m_129783_().m_8895_().m_164861_(StartData::load, StartData::new, "twodoors_start"); }

    @SubscribeEvent
    public static void create(LevelEvent.CreateSpawnPosition event) {
        // Acts only for the main level (Level.f_46428_) of a world whose seed equals SEED.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.m_46472_().equals(net.minecraft.world.level.Level.f_46428_) || level.m_7328_() != SEED) return;
        StartData start = get(level);
        start.enabled = true;
        start.m_77762_();
        level.m_8733_(SPAWN, 0.0F);
        // Canceling the event stops the default spawn search from replacing SPAWN.
        level.m_46469_().m_46170_(GameRules.f_46147_).m_151489_(0, level.m_7654_());
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Checks the enabled flag on every login. Players in any other dimension are skipped.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46428_) || !get(player.m_284548_()).enabled) return;
        // Uses the PlayerPersisted sub-tag, and writes it back after the change in case the tag
        // read here was newly created.
        CompoundTag data = player.getPersistentData().m_128469_("PlayerPersisted");
        if (data.m_128471_(ARRIVED)) return;
        // The +0.5 offsets centre the player on the SPAWN block.
        player.m_8999_(player.m_284548_(), SPAWN.m_123341_() + 0.5D, SPAWN.m_123342_(), SPAWN.m_123343_() + 0.5D, 0.0F, 0.0F);
        data.m_128379_(ARRIVED, true);
        player.getPersistentData().m_128365_("PlayerPersisted", data);
    }

    /**
     * Returns null once the doors are placed or when the start is disabled. The site's flag is the
     * negation of Entrance.dryApproach at DOORS.
     */
    public static Entrance.Site firstDoors(ServerLevel level) {
        StartData start = get(level);
        return start.enabled && !start.doorsPlaced
                ? new Entrance.Site(DOORS, !Entrance.dryApproach(level, DOORS), Direction.SOUTH)
                : null;
    }

    public static void placed(ServerLevel level, Entrance.Site site) {
        StartData start = get(level);
        // Any other site, or a repeat call, leaves the data unchanged.
        if (!start.enabled || start.doorsPlaced || !site.center().equals(DOORS)) return;
        start.doorsPlaced = true;
        start.m_77762_();
    }

    private Start() {}
}
