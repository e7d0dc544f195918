// Plain stand-in for Minecraft 1.20.1's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** What the game would show this player: (player, line), lines start with "chat: ", "actionbar: " or "title: ". */
    public static BiConsumer<ServerPlayer, String> OUTPUT = (player, line) -> System.out.println("[" + player.m_6302_() + "] " + line);

    /** server */
    public final MinecraftServer f_8924_;
    /** connection: set when the player is logged in, null for fake players */
    public ServerGamePacketListenerImpl f_8906_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    private int permissionLevel;
    private boolean disconnected;

    /** ServerPlayer(server, level, name): the offline UUID follows from the name, as the game makes it */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this(server, level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
        super(level, level.m_220360_(), 0.0F, id, name);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    /** serverLevel() */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    /** setGameMode(GameType) */
    public boolean m_143403_(GameType mode) {
        // Unlike Forge, no PlayerChangeGameModeEvent is posted first, so listeners can neither see
        // nor veto the change.
        if (!f_8941_.m_143473_(mode)) return false;
        m_150110_().f_35936_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().f_35937_ = mode == GameType.CREATIVE;
        m_150110_().f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        m_150110_().f_35938_ = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        m_150110_().f_35935_ = mode == GameType.SPECTATOR || m_150110_().f_35935_ && mode == GameType.CREATIVE;
        return true;
    }

    /** The permission level (4 for an operator). */
    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override
    public int m_8088_() { return permissionLevel; }
    /** hasDisconnected() / disconnect() */
    public boolean m_9232_() { return disconnected; }
    public void m_9230_() { disconnected = true; m_8127_(); }

    // ---- what the player sees ----
    /** sendSystemMessage(Component) */
    public void m_213846_(Component message) { if (net.minecraft.client.Minecraft.systemMessage(this, message, false)) OUTPUT.accept(this, "chat: " + message.getString()); }
    /** displayClientMessage(Component, actionBar) */
    public void m_5661_(Component message, boolean actionBar) { if (net.minecraft.client.Minecraft.systemMessage(this, message, actionBar)) OUTPUT.accept(this, (actionBar ? "actionbar: " : "chat: ") + message.getString()); }
    /** playNotifySound(sound, source, volume, pitch): heard on the client only; no audio in the stand-in */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { net.minecraft.client.Minecraft.playerSound(this, sound, source, volume, pitch); }

    // ---- moving ----
    /** teleportTo(level, x, y, z, yaw, pitch): across levels it fires PlayerChangedDimensionEvent */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        m_8127_();
        ServerLevel old = m_284548_();
        if (level == old) {
            m_7678_(x, y, z, yaw, pitch);
            return;
        }
        old.m_143261_(this, RemovalReason.CHANGED_DIMENSION);
        m_146904_();
        m_284535_(level);
        m_7678_(x, y, z, yaw, pitch);
        m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        level.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), level.m_46472_()));
    }
    @Override
    public Entity m_5489_(ServerLevel destination) {
        // Unlike the game, no EntityTravelToDimensionEvent is posted and there is no portal search
        // or coordinate scaling. The player keeps its x, y, z and facing.
        m_8999_(destination, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        return this;
    }
    @Override
    public Entity changeDimension(ServerLevel destination, net.minecraft.world.phys.Vec3 pos) {
        m_8999_(destination, pos.f_82479_, pos.f_82480_, pos.f_82481_, m_146908_(), m_146909_());
        return this;
    }

    // ---- items ----
    /** drop(all): the selected stack leaves unless its item refuses (Forge onDroppedByPlayer); ItemTossEvent decides whether it lands */
    public boolean m_182294_(boolean all) {
        ItemStack selected = m_150109_().m_36056_();
        if (selected.m_41619_() || !selected.onDroppedByPlayer(this)) return false;
        return toss(m_150109_().removeFromSelected(all)) != null;
    }
    /** Forge's toss: the item entity is made, ItemTossEvent fired; cancelled, the item is not spawned. */
    public ItemEntity toss(ItemStack stack) {
        ItemEntity item = super.m_7197_(stack, false, true);
        if (item == null) return null;
        ItemTossEvent event = new ItemTossEvent(item, this);
        if (MinecraftForge.EVENT_BUS.post(event)) return null;
        m_9236_().m_7967_(event.getEntity());
        return event.getEntity();
    }
    @Override
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) {
        ItemEntity item = super.m_7197_(stack, dropAround, includeThrower);
        if (item != null && capturedDrops == null) m_9236_().m_7967_(item);
        return item;
    }

    // ---- death and respawn ----
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // The game builds the death message from the combat tracker and sends it only when the
        // showDeathMessages rule is on. Here every listed player always gets "<name> died".
        if (f_20890_) for (ServerPlayer p : f_8924_.m_6846_().m_11314_()) p.m_213846_(Component.m_237113_(m_6302_() + " died"));
    }
    /** restoreFrom(old, keepEverything): Forge keeps the PlayerPersisted data either way */
    public void m_9015_(ServerPlayer old, boolean keepEverything) {
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        m_143403_(old.f_8941_.m_9290_());
        permissionLevel = old.permissionLevel;
        f_8906_ = old.f_8906_;
        if (f_8906_ != null) f_8906_.f_9743_ = this;
        // Only keepEverything carries the inventory over. Unlike the game, neither the
        // keepInventory rule nor spectator mode keeps it after death.
        if (keepEverything) {
            m_150109_().replaceWith(old.m_150109_());
            m_21153_(old.m_21223_());
            f_36097_ = old.f_36097_;
        }
        CompoundTag persisted = old.getPersistentData();
        if (persisted.m_128441_("PlayerPersisted")) getPersistentData().m_128365_("PlayerPersisted", persisted.m_128469_("PlayerPersisted").m_6426_());
    }
    /** The game's respawn: a new player entity at the overworld spawn takes this one's place (PlayerEvent.Clone, then PlayerRespawnEvent). */
    public ServerPlayer respawn(boolean keepEverything) {
        // Unlike the game, a bed or respawn anchor is never used and no spawn radius spread
        // applies. The new player stands at the centre of the overworld spawn block.
        ServerLevel spawnLevel = f_8924_.m_129783_();
        ServerPlayer fresh = new ServerPlayer(f_8924_, spawnLevel, m_20148_(), m_6302_());
        fresh.m_9015_(this, keepEverything);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, this, !keepEverything));
        m_284548_().m_143261_(this, RemovalReason.DISCARDED);
        BlockPos spawn = spawnLevel.m_220360_();
        fresh.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        List<ServerPlayer> players = f_8924_.m_6846_().m_11314_();
        int index = players.indexOf(this);
        if (index >= 0) players.set(index, fresh);
        spawnLevel.m_7967_(fresh);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepEverything));
        return fresh;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // An out-of-range id wraps here, where the game falls back to survival. With four modes, 5
        // gives floorMod(5, 4) = 1, the mode with ordinal 1.
        if (tag.m_128425_("playerGameType", 99)) m_143403_(GameType.values()[Math.floorMod(tag.m_128451_("playerGameType"), GameType.values().length)]);
    }
}
