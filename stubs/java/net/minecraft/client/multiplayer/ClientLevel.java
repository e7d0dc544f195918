// Plain stand-in for Minecraft 1.20.1's ClientLevel: mirrors the server level of its dimension (blocks read through, a small overlay of client writes, client copies of the server's entities).
package net.minecraft.client.multiplayer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.network.NetworkHooks;

/**
 * Unlike Minecraft's ClientLevel, which is filled from network packets into its own chunks and
 * entity storage, this one reads blocks, block entities and light straight from a ServerLevel and
 * rebuilds its entities from that level's objects in sync().
 */
public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel server;
    private final DimensionSpecialEffects effects;
    /** Client writes by position: {server state when written, client state}; dropped once the server's block changes. */
    private final Map<Long, BlockState[]> overlay = new HashMap<>();
    /** Client copies by the server entity's id. */
    private final Map<Integer, Entity> copies = new LinkedHashMap<>();
    private LocalPlayer localPlayer;
    private long dayTime;
    private LevelRenderer renderer;

    public ClientLevel(Minecraft minecraft, ServerLevel server) {
        super(server.m_46472_(), true);
        this.minecraft = minecraft;
        this.server = server;
        this.effects = DimensionSpecialEffects.forId(effectsOf(server.m_46472_().m_135782_()));
        this.dayTime = server.m_46468_();
    }

    /** The effects id named by the dimension's type file: data/<ns>/dimension/<path>.json "type", then its dimension_type "effects". */
    private static ResourceLocation effectsOf(ResourceLocation dimension) {
        // Minecraft takes the effects from the dimension type it is given; here they come from
        // data files on the classpath, and a missing file falls back to overworld or the
        // dimension's own id.
        JsonObject dim = json("/data/" + dimension.m_135827_() + "/dimension/" + dimension.m_135815_() + ".json");
        if (dim == null || !dim.has("type") || !dim.get("type").isJsonPrimitive()) return new ResourceLocation(dimension.m_135815_().equals("overworld") ? "overworld" : dimension.toString());
        ResourceLocation type = new ResourceLocation(dim.get("type").getAsString());
        JsonObject typeFile = json("/data/" + type.m_135827_() + "/dimension_type/" + type.m_135815_() + ".json");
        return typeFile != null && typeFile.has("effects") ? new ResourceLocation(typeFile.get("effects").getAsString()) : new ResourceLocation("overworld");
    }

    private static JsonObject json(String path) {
        try (InputStream in = ClientLevel.class.getResourceAsStream(path)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception bad) {
            return null;
        }
    }

    /** The server level this one mirrors. */
    public ServerLevel server() { return server; }

    /** effects() */
    public DimensionSpecialEffects m_104583_() { return effects; }

    /** getBlockState(pos): the client's own write while the server's block is unchanged, else the server's */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState real = server.m_8055_(pos);
        BlockState[] own = overlay.get(pos.m_121878_());
        if (own == null) return real;
        // Example: the client writes stone where the server has air; reads give stone until the
        // server's state there is no longer that air, then the entry is dropped.
        if (own[0] == real) return own[1];
        overlay.remove(pos.m_121878_());
        return real;
    }

    /** setBlock(pos, state, flags): a client-side write, kept until the server changes that block */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags, int recursion) {
        // Flags and recursion are ignored and true comes back even when nothing changes, whereas
        // Minecraft returns false for an unchanged block and uses the flags to pick updates.
        BlockState real = server.m_8055_(pos);
        if (state == real) overlay.remove(pos.m_121878_());
        else overlay.put(pos.m_121878_(), new BlockState[]{real, state});
        return true;
    }

    /** getFluidState(pos) */
    @Override
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    /** getBlockEntity(pos): the server's */
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return server.m_7702_(pos); }

    /** getBrightness(layer, pos): the server's light */
    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) { return server.m_45517_(layer, pos); }

    /** Block entities within distance of a position (for drawing). */
    public List<BlockEntity> blockEntitiesNear(BlockPos at, int distance) {
        List<BlockEntity> out = new ArrayList<>();
        for (BlockEntity blockEntity : server.blockEntities()) {
            if (blockEntity.m_58901_()) continue;
            if (blockEntity.m_58899_().m_123331_(at) <= (double) distance * distance) out.add(blockEntity);
        }
        return out;
    }

    /** getDayTime() */
    @Override
    public long m_46468_() { return dayTime; }

    /** setDayTime(time) */
    public void m_104746_(long time) { dayTime = time; }

    /** getGameTime() */
    @Override
    public long m_46467_() { return server.m_46467_(); }

    /** Sky brightness 0..1 from the day time (noon bright, midnight dark). */
    public float skyBrightness(float partialTick) {
        double angle = ((dayTime % 24000L) + partialTick) / 24000.0D * Math.PI * 2.0D;
        return (float) Math.max(0.2D, Math.min(1.0D, 0.6D + Math.cos(angle - Math.PI / 2.0D) * 0.8D));
    }

    /** entitiesForRendering() */
    public Iterable<Entity> m_104735_() {
        List<Entity> out = new ArrayList<>();
        if (localPlayer != null) out.add(localPlayer);
        for (Entity entity : copies.values()) if (!entity.m_213877_()) out.add(entity);
        return out;
    }

    /** players() */
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity entity : m_104735_()) if (entity instanceof AbstractClientPlayer player) out.add(player);
        return out;
    }

    /** The client copy of a server entity (the local player for the client's own server player), or null. */
    public Entity copyOf(Entity serverEntity) {
        if (serverEntity == null) return null;
        if (serverEntity.m_9236_() == this) return serverEntity;
        if (localPlayer != null && serverEntity == minecraft.serverPlayer()) return localPlayer;
        Entity copy = copies.get(serverEntity.m_19879_());
        return copy != null && copy.m_20148_().equals(serverEntity.m_20148_()) ? copy : null;
    }

    /** The client level of a dimension, made on first use. */
    public static ClientLevel of(ResourceKey<Level> dimension) { return Minecraft.m_91087_().clientLevel(dimension); }

    /** The level renderer drawing this level: the main one while the player is here, else one of its own. */
    public LevelRenderer renderer() {
        if (minecraft.f_91073_ == this) return minecraft.f_91060_;
        if (renderer == null) {
            renderer = new LevelRenderer(minecraft, minecraft.m_91269_());
            renderer.m_109701_(this);
        }
        return renderer;
    }

    public void addLocal(LocalPlayer player) {
        localPlayer = player;
        m_7967_(player);
    }

    public void removeLocal(LocalPlayer player) {
        if (player == null) return;
        if (localPlayer == player) localPlayer = null;
        player.m_142687_(Entity.RemovalReason.CHANGED_DIMENSION);
        removeEntity(player);
    }

    /** One client tick of mirroring: copies made, updated and dropped to follow the server level's entities; day time every 20 ticks. */
    public void sync() {
        Set<Integer> seen = new HashSet<>();
        ServerPlayer own = minecraft.serverPlayer();
        for (Entity source : server.m_8583_()) {
            if (source.m_213877_()) continue;
            if (source == own) {
                if (localPlayer != null) copyState(source, localPlayer);
                continue;
            }
            Entity copy = copies.get(source.m_19879_());
            if (copy == null || copy.m_213877_() || !copy.m_20148_().equals(source.m_20148_())) {
                if (copy != null) drop(copy);
                copy = create(source);
                if (copy == null) continue;
                copies.put(source.m_19879_(), copy);
            } else {
                copyState(source, copy);
            }
            seen.add(source.m_19879_());
        }
        copies.entrySet().removeIf(entry -> {
            if (seen.contains(entry.getKey())) return false;
            drop(entry.getValue());
            return true;
        });
        // Day time is only taken from the server every 20 game ticks and nothing in this class
        // moves it on between, whereas Minecraft's client also advances it each tick.
        if (server.m_46467_() % 20L == 0L) dayTime = server.m_46468_();
    }

    private void drop(Entity copy) {
        if (!copy.m_213877_()) copy.m_142687_(Entity.RemovalReason.DISCARDED);
        removeEntity(copy);
    }

    /**
     * A new copy from what the host's spawn packets carry, never the saved data: type (a player's profile), id, UUID,
     * position, rotation, motion and synced data, then the additional spawn data of the entity's own spawn packet.
     */
    private Entity create(Entity source) {
        // Built from the live server entity rather than a received add-entity packet; copyState
        // runs twice so old and new position and rotation match and the first frame starts still.
        Entity copy = source instanceof Player player ? new RemotePlayer(this, player.m_20148_(), player.getGameProfileName()) : source.m_6095_().m_20615_(this);
        if (copy == null) return null;
        copy.m_20234_(source.m_19879_());
        copy.m_20084_(source.m_20148_());
        copyState(source, copy);
        copyState(source, copy);
        if (source.m_5654_() instanceof NetworkHooks.SpawnEntity spawn) spawn.read(copy);
        m_7967_(copy);
        return copy;
    }

    /** Copies what the game keeps in step each tick: old and new position and rotation, motion, synced data, equipment, effects, tick count; the walk animation follows the copy's own movement. */
    static void copyState(Entity source, Entity copy) {
        copy.f_19790_ = copy.f_19854_ = copy.m_20185_();
        copy.f_19791_ = copy.f_19855_ = copy.m_20186_();
        copy.f_19792_ = copy.f_19856_ = copy.m_20189_();
        copy.f_19859_ = copy.m_146908_();
        copy.f_19860_ = copy.m_146909_();
        copy.m_20088_().m_135356_(source.m_20088_().getAll());
        // Moves take effect at once, where Minecraft eases packet moves over a few ticks; the old
        // values set above let rendering blend from last tick.
        copy.m_6034_(source.m_20185_(), source.m_20186_(), source.m_20189_());
        copy.m_146922_(source.m_146908_());
        copy.m_146926_(source.m_146909_());
        copy.m_20256_(source.m_20184_());
        copy.m_6853_(source.m_20096_());
        copy.f_19797_ = source.f_19797_;
        if (source instanceof LivingEntity from && copy instanceof LivingEntity to) {
            to.f_20884_ = to.f_20883_;
            to.f_20886_ = to.f_20885_;
            to.f_20883_ = from.f_20883_;
            to.f_20885_ = from.f_20885_;
            to.f_20916_ = from.f_20916_;
            to.f_20911_ = from.f_20911_;
            to.f_20913_ = from.f_20913_;
            to.f_20920_ = from.f_20920_;
            to.f_20921_ = from.f_20921_;
            double dx = to.m_20185_() - to.f_19854_, dz = to.m_20189_() - to.f_19856_;
            if (!to.m_21221_().equals(from.m_21221_())) {
                to.m_21221_().clear();
                to.m_21221_().putAll(from.m_21221_());
            }
            to.f_267362_.m_267566_((float) Math.min(1.0D, Math.sqrt(dx * dx + dz * dz) * 4.0D), 0.4F);
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!net.minecraft.world.item.ItemStack.m_41728_(to.m_6844_(slot), from.m_6844_(slot))) to.m_8061_(slot, from.m_6844_(slot).m_41777_());
            }
        }
    }

    /** playSound(except, x, y, z, sound, source, volume, pitch): on the client only the own player's predicted sounds play here */
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == localPlayer) minecraft.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
    }

    /** getServer(): none on the client */
    @Override
    public net.minecraft.server.MinecraftServer m_7654_() { return null; }

    @Override
    public String toString() { return "ClientLevel[" + m_46472_().m_135782_() + "]"; }

}
