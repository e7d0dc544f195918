/*
 * Stages a door-leaf animation at the hub doorway of a party in the portrait scene and removes it
 * afterwards. Once `elapsed` reaches START, `tick` saves the two real door halves and the original
 * blocks of the backing cells into the party's `hiddenExits` under BACKUP. It then places the
 * backing blocks and covers the doorway. Two tagged block displays, one per door half, are posed
 * each frame from `Portrait.door`. `restore` puts the saved blocks back, marks the party RELEASED
 * and discards the displays, and `discardRestoredLeaf` blocks tagged displays from rejoining a
 * level after that.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.Doors;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Leaf {
    public static final String BACKUP = "portrait:door_leaf";
    public static final String RELEASED = "portrait:door_restored";
    public static final String TAG = "twodoors_portrait_leaf";
    /**
     * START is the first `elapsed` value that builds the leaf, and END is the last frame posed;
     * later values hold at END.
     */
    public static final int START = 277;
    public static final int END = 285;
    /**
     * `offset` is relative to the saved door position, and `state` is the block tag placed there.
     */
    private record Backing(BlockPos offset, CompoundTag state) {}
    private static final List<Backing> BACKING = new java.util.ArrayList<>();

    static {
        // Loaded once when the class initialises; a missing resource or malformed entry makes
        // class initialisation fail with IllegalStateException. Cells whose "Name" is
        // minecraft:air are not kept.
        try (var stream = Leaf.class.getResourceAsStream(
                "/data/twodoors/scenes/portrait_return_native.json");) {
            if (stream == null) throw new java.io.IOException("Missing portrait doorway data");
            JsonObject root = JsonParser.parseReader(new java.io.InputStreamReader(
                    stream, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : root.getAsJsonObject("doorBacking").getAsJsonArray("cells")) {
                JsonObject cell = element.getAsJsonObject();
                JsonArray offset = cell.getAsJsonArray("offset");
                CompoundTag state = TagParser.m_129359_(cell.getAsJsonObject("state").toString());
                if (!state.m_128461_("Name").equals("minecraft:air")) BACKING.add(new Backing(
                        new BlockPos(offset.get(0).getAsInt(), offset.get(1).getAsInt(), offset.get(2).getAsInt()), state));
            }
        } catch (Exception exception) { throw new IllegalStateException("Invalid received portrait doorway", exception); }
    }

    public static BlockPos position(Party party) {
        return new BlockPos(party.cellX() + Outdoors.choiceX(party, Doors.SLATTED_DOOR.get()),
                65, party.cellZ() + 10);
    }

    /**
     * True only for the saved lower door cell or the cell from `m_7494_()` above it, and always
     * false before the door has been saved.
     */
    public static boolean owns(Party party, BlockPos pos) {
        CompoundTag data = party.hiddenExits.get(BACKUP);
        return data != null && (pos.equals(BlockPos.m_122022_(data.m_128454_("Position")))
                || pos.equals(BlockPos.m_122022_(data.m_128454_("Position")).m_7494_()));
    }

    /**
     * Finds the party's displays by their TAG value within 4 blocks of the doorway's box.
     */
    public static List<Display.BlockDisplay> displays(net.minecraft.server.level.ServerLevel level, Party party) {
        return level.m_6443_(Display.BlockDisplay.class,
                new AABB(position(party)).m_82400_(4D), display -> party.id.toString()
                        .equals(display.getPersistentData().m_128461_(TAG)));
    }

    /**
     * An empty TAG value means the display is not a leaf. A malformed party id, a missing party,
     * no saved door, an inactive portrait or a released party cancel the join, so leftover
     * displays are not loaded back.
     */
    @SubscribeEvent
    public static void discardRestoredLeaf(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)
                || !(event.getEntity() instanceof Display.BlockDisplay display)) return;
        String id = display.getPersistentData().m_128461_(TAG);
        if (id.isEmpty()) return;
        Party party;
        try { party = Journey.get(level.m_7654_()).parties.get(UUID.fromString(id)); }
        catch (IllegalArgumentException invalid) { event.setCanceled(true); return; }
        if (party == null || !party.hiddenExits.containsKey(BACKUP)
                || !Portrait.active(party) || party.heard.contains(RELEASED)) event.setCanceled(true);
    }

    public static void tick(net.minecraft.server.level.ServerLevel level, Party party,
                            List<ServerPlayer> players) {
        // Any of these conditions undoes the scene at once, and `restore` returns early outside
        // the hub dimension.
        if (!Portrait.active(party) || party.heard.contains(RELEASED) || Gate.ready(party, players)) {
            restore(level, party);
            return;
        }
        if (party.elapsed < START) return;
        BlockPos pos = position(party);
        // Does nothing while `level.m_143340_(pos)` is false, and retries on a later tick.
        if (!level.m_143340_(pos)) return;
        CompoundTag data = party.hiddenExits.get(BACKUP);
        // The door is saved only once, and only when both cells hold `Blocks.f_50484_` with the
        // lower and upper halves in place; otherwise the scene waits.
        if (data == null) {
            BlockState lower = level.m_8055_(pos);
            BlockState upper = level.m_8055_(pos.m_7494_());
            if (!lower.m_60713_(Blocks.f_50484_) || !upper.m_60713_(Blocks.f_50484_)
                    || lower.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER
                    || upper.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.UPPER) return;
            data = new CompoundTag();
            data.m_128356_("Position", pos.m_121878_());
            data.m_128365_("Lower", NbtUtils.m_129202_(lower));
            data.m_128365_("Upper", NbtUtils.m_129202_(upper));
            party.hiddenExits.put(BACKUP, data);
            Journey.get(level.m_7654_()).m_77762_();
        }
        ensureBacking(level, data);
        // Overwrites only cells that do not already hold `Blocks.f_50375_`, so later ticks do not
        // set blocks again.
        for (BlockPos cell : List.of(pos, pos.m_7494_()))
            if (!level.m_8055_(cell).m_60713_(Blocks.f_50375_))
                level.m_7731_(cell, Blocks.f_50375_.m_49966_(), 18);
        List<Display.BlockDisplay> existing = displays(level, party);
        // Caps the frame, for example `elapsed` 300 gives clock 285, so the pose stops at the last
        // frame.
        int clock = (int) Math.min(END, party.elapsed);
        for (int half = 0; half < 2; half++) {
            Display.BlockDisplay display = null;
            // Keeps the first display found for each half and discards extra copies of it.
            for (Display.BlockDisplay candidate : existing)
                if (candidate.getPersistentData().m_128451_("Half") == half) {
                    if (display == null) display = candidate;
                    else candidate.m_146870_();
                }
            boolean fresh = display == null;
            if (fresh) {
                display = EntityType.f_268573_.m_20615_(level);
                // If the display cannot be created this half is skipped and retried on the next
                // tick.
                if (display == null) continue;
                display.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + half, pos.m_123343_() + 0.5);
                display.getPersistentData().m_128359_(TAG, party.id.toString());
                display.getPersistentData().m_128359_("twodoors_party", party.id.toString());
                display.getPersistentData().m_128405_("Half", half);
                // Frame -1 never equals a clock value, so a new display is always posed before it
                // is added.
                display.getPersistentData().m_128405_("Frame", -1);
            }
            if (display.getPersistentData().m_128451_("Frame") != clock)
                apply(party, display, half, clock);
            // Added to the level only after posing so it first appears in the right place.
            if (fresh) level.m_7967_(display);
        }
    }

    /**
     * The display stays at its spawn point, and its transformation moves it to the pose. The
     * translation is the target minus the display's position, plus the model offset (-0.5, 0,
     * -0.5) rotated by -yaw about Y. At yaw 0 that offset stays (-0.5, 0, -0.5), and at yaw 90 it
     * becomes (0.5, 0, -0.5), so the block turns about its centre. The tag is read with
     * `m_20240_`, edited and loaded back with `m_20258_`, and Frame records the clock so unchanged
     * frames are skipped.
     */
    private static void apply(Party party, Display.BlockDisplay display, int half, int clock) {
        Portrait.Pose mark = Portrait.door(clock);
        BlockPos origin = Portrait.origin(party);
        Vec3 world = mark.position().m_82520_(origin.m_123341_(),
                origin.m_123342_() + half, origin.m_123343_());
        Quaternionf rotation = new Quaternionf().rotationY((float) Math.toRadians(-mark.yaw()));
        Vector3f center = new Vector3f(-0.5F, 0F, -0.5F).rotate(rotation);
        Vec3 translation = world.m_82546_(display.m_20182_()).m_82520_(center.x, center.y, center.z);
        CompoundTag data = display.m_20240_(new CompoundTag());
        CompoundTag transform = new CompoundTag();
        transform.m_128365_("translation", floats((float) translation.f_82479_,
                (float) translation.f_82480_, (float) translation.f_82481_));
        transform.m_128365_("scale", floats(1F, 1F, 1F));
        transform.m_128365_("left_rotation", floats(rotation.x, rotation.y, rotation.z, rotation.w));
        transform.m_128365_("right_rotation", floats(0F, 0F, 0F, 1F));
        data.m_128365_("transformation", transform);
        data.m_128405_("interpolation_duration", 1);
        data.m_128405_("start_interpolation", 0);
        data.m_128350_("width", 3F);
        data.m_128350_("height", 3F);
        data.m_128350_("view_range", 1F);
        data.m_128350_("shadow_radius", 0F);
        data.m_128350_("shadow_strength", 0F);
        BlockState state = Blocks.f_50484_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.NORTH)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT)
                .m_61124_(DoorBlock.f_52730_, half == 0 ? DoubleBlockHalf.LOWER : DoubleBlockHalf.UPPER);
        data.m_128365_("block_state", NbtUtils.m_129202_(state));
        display.m_20258_(data);
        display.getPersistentData().m_128405_("Frame", clock);
    }

    /**
     * Builds an NBT list of float tags in argument order, as used for the vector and quaternion
     * fields.
     */
    private static ListTag floats(float... values) {
        ListTag tag = new ListTag();
        for (float value : values) tag.add(net.minecraft.nbt.FloatTag.m_128566_(value));
        return tag;
    }

    /**
     * A list-typed (type 9) "Backing" entry means the cells were already placed, so this runs once
     * per saved door. Only cells that currently match `m_60795_()` or hold `Blocks.f_50375_` are
     * replaced; each records its position, prior state and placed state for `restore`.
     */
    private static void ensureBacking(net.minecraft.server.level.ServerLevel level, CompoundTag data) {
        if (data.m_128425_("Backing", 9)) return;
        BlockPos pos = BlockPos.m_122022_(data.m_128454_("Position"));
        var blocks = level.m_246945_(net.minecraft.core.registries.Registries.f_256747_);
        ListTag backing = new ListTag();
        for (Backing cell : BACKING) {
            BlockPos at = pos.m_121955_(cell.offset);
            BlockState before = level.m_8055_(at);
            if (!before.m_60795_() && !before.m_60713_(Blocks.f_50375_)) continue;
            CompoundTag saved = new CompoundTag();
            saved.m_128356_("Position", at.m_121878_());
            saved.m_128365_("Before", NbtUtils.m_129202_(before));
            saved.m_128365_("Placed", cell.state.m_6426_());
            backing.add(saved);
            level.m_7731_(at, NbtUtils.m_247651_(blocks, cell.state), 18);
        }
        data.m_128365_("Backing", backing);
        Journey.get(level.m_7654_()).m_77762_();
    }

    public static void restore(net.minecraft.server.level.ServerLevel level, Party party) {
        // Runs only in the hub dimension; elsewhere nothing is restored or discarded.
        if (!level.m_46472_().equals(Stage.HUB.dimension())) return;
        CompoundTag data = party.hiddenExits.get(BACKUP);
        if (data != null) {
            BlockPos pos = BlockPos.m_122022_(data.m_128454_("Position"));
            var blocks = level.m_246945_(net.minecraft.core.registries.Registries.f_256747_);
            level.m_7731_(pos, NbtUtils.m_247651_(blocks, data.m_128469_("Lower")), 18);
            level.m_7731_(pos.m_7494_(), NbtUtils.m_247651_(blocks, data.m_128469_("Upper")), 18);
            // A backing cell is put back only if it still holds the placed state, so blocks
            // changed since then are left alone.
            for (Tag stored : data.m_128437_("Backing", 10)) {
                CompoundTag cell = (CompoundTag) stored;
                BlockPos at = BlockPos.m_122022_(cell.m_128454_("Position"));
                if (level.m_8055_(at).equals(NbtUtils.m_247651_(blocks, cell.m_128469_("Placed"))))
                    level.m_7731_(at, NbtUtils.m_247651_(blocks, cell.m_128469_("Before")), 18);
            }
            // Removing BACKUP and adding RELEASED stops `tick` from rebuilding the scene and makes
            // `discardRestoredLeaf` reject the displays.
            party.hiddenExits.remove(BACKUP);
            party.heard.add(RELEASED);
            Journey.get(level.m_7654_()).m_77762_();
        }
        // Displays are discarded even when no door was saved.
        for (Display.BlockDisplay display : displays(level, party)) display.m_146870_();
    }

    private Leaf() {}
}
