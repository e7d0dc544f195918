// Plain stand-in for Minecraft 1.20.1's BlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.model.data.ModelData;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    /** level */
    protected Level f_58857_;
    /** worldPosition */
    protected final BlockPos f_58858_;
    /** remove */
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type; this.f_58858_ = pos.m_7949_(); this.blockState = state;
    }

    /** load(tag) */
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
    }
    /** saveAdditional(tag) */
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
    }
    /** saveWithoutMetadata() */
    public final CompoundTag m_187480_() { CompoundTag tag = new CompoundTag(); m_183515_(tag); return tag; }
    /** saveWithId() */
    public final CompoundTag m_187481_() {
        CompoundTag tag = m_187480_();
        ResourceLocation id = BuiltInRegistries.f_256813_.m_7981_(type);
        // A type with no registry id is saved without an id here, where Minecraft throws.
        if (id != null) tag.m_128359_("id", id.toString());
        return tag;
    }
    /** saveWithFullMetadata() */
    public final CompoundTag m_187482_() {
        CompoundTag tag = m_187481_();
        tag.m_128405_("x", f_58858_.m_123341_()); tag.m_128405_("y", f_58858_.m_123342_()); tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }
    /** loadStatic(pos, state, tag): a new block entity of the saved type, null when the type is unknown */
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        // An id that is not a valid resource location throws here, and so does a failing create or
        // load, where Minecraft logs each case and returns null.
        BlockEntityType<?> type = BuiltInRegistries.f_256813_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
        if (type == null) return null;
        BlockEntity be = type.m_155264_(pos, state);
        if (be != null) be.m_142466_(tag);
        return be;
    }

    /** getType() */
    public BlockEntityType<?> m_58903_() { return type; }
    /** getLevel() */
    public Level m_58904_() { return f_58857_; }
    /** hasLevel() */
    public boolean m_58898_() { return f_58857_ != null; }
    /** setLevel(level) */
    public void m_142339_(Level level) { f_58857_ = level; }
    /** getBlockPos() */
    public BlockPos m_58899_() { return f_58858_; }
    /** getBlockState() */
    public BlockState m_58900_() { return blockState; }
    /** setBlockState(state) */
    public void m_155250_(BlockState state) { blockState = state; }
    /** isRemoved() */
    public boolean m_58901_() { return f_58859_; }
    /** setRemoved() */
    public void m_7651_() { f_58859_ = true; }
    /** clearRemoved() */
    public void m_6339_() { f_58859_ = false; }
    /** setChanged(): the world keeps block entities in memory and saves them with the level */
    public void m_6596_() { }
    /** getUpdateTag() */
    public CompoundTag m_5995_() { return new CompoundTag(); }
    /** getUpdatePacket() */
    public Packet<ClientGamePacketListener> m_58483_() { return null; }

    /** Forge: getPersistentData() */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }
    /** Forge: onDataPacket(connection, packet) */
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) m_142466_(tag);
    }
    /** Forge: handleUpdateTag(tag) */
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
    /** Forge: onLoad(), when added to a level */
    public void onLoad() { }
    /** Forge: getRenderBoundingBox() */
    public AABB getRenderBoundingBox() { return new AABB(f_58858_); }
    /** Forge: getModelData() */
    public ModelData getModelData() { return ModelData.EMPTY; }
    /** Forge: requestModelDataUpdate(): models are drawn fresh each frame here */
    public void requestModelDataUpdate() { }
}
