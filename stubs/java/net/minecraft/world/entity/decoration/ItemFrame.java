// Plain stand-in for Minecraft 1.20.1's ItemFrame: only the members this mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ItemFrame extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int rotation;
    private boolean fixed;
    /** pos: the block the frame is in; direction: the way it faces */
    protected BlockPos f_31698_ = BlockPos.f_121853_;
    protected Direction f_31699_ = Direction.SOUTH;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) { super(type, level); }

    public ItemFrame(Level level, BlockPos pos, Direction facing) { this(EntityType.f_20462_, level, pos, facing); }

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction facing) {
        this(type, level);
        f_31698_ = pos;
        m_6022_(facing);
    }

    /**
     * Unlike Minecraft, which keeps the framed item and its rotation in synched entity data, here
     * they are plain fields and are never sent to clients.
     */
    @Override
    protected void m_8097_() {}

    /** setDirection(Direction): places the thin box against the wall behind */
    protected void m_6022_(Direction facing) {
        f_31699_ = facing;
        m_146922_(facing == Direction.UP || facing == Direction.DOWN ? 0 : facing.m_122435_());
        m_146926_(facing == Direction.UP ? -90 : facing == Direction.DOWN ? 90 : 0);
        double d = 0.46875;
        double x = f_31698_.m_123341_() + 0.5 - facing.m_122429_() * d, y = f_31698_.m_123342_() + 0.5 - facing.m_122430_() * d, z = f_31698_.m_123343_() + 0.5 - facing.m_122431_() * d;
        m_20343_(x, y, z);
        double w = 0.375, t = 0.03125;
        double hx = facing.m_122429_() != 0 ? t : w, hy = facing.m_122430_() != 0 ? t : w, hz = facing.m_122431_() != 0 ? t : w;
        m_20011_(new AABB(x - hx, y - hy, z - hz, x + hx, y + hy, z + hz));
    }
    @Override
    public void m_6034_(double x, double y, double z) {
        if (f_31699_ == null) { super.m_6034_(x, y, z); return; }
        f_31698_ = BlockPos.m_274561_(x, y, z);
        m_6022_(f_31699_);
    }
    /** getDirection() */
    @Override
    public Direction m_6350_() { return f_31699_; }
    /** getPos() */
    public BlockPos m_31748_() { return f_31698_; }

    /** getItem() / setItem(ItemStack) / setItem(ItemStack, updateNeighbours) */
    public ItemStack m_31822_() { return item; }
    public void m_31805_(ItemStack stack) { m_31789_(stack, true); }
    /**
     * The update flag is ignored here, so neither neighbours nor a sound are triggered, unlike
     * Minecraft.
     */
    public void m_31789_(ItemStack stack, boolean update) {
        item = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
        if (!item.m_41619_()) item.m_41764_(1);
    }
    /** getRotation() / setRotation(int) */
    public int m_31823_() { return rotation; }
    public void m_31770_(int value) { rotation = Math.floorMod(value, 8); }

    @Override
    public boolean m_6087_() { return true; }
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (fixed ? !source.m_269533_(DamageTypeTags.f_268738_) : m_6673_(source)) return false;
        if (m_9236_().f_46443_) return true;
        // Unlike Minecraft, an empty frame is only discarded and drops no frame item, and the
        // framed item drops even when a creative player hits it.
        if (!item.m_41619_()) { m_19983_(item); m_31789_(ItemStack.f_41583_, false); }
        else m_146870_();
        return true;
    }
    /** spawnAtLocation(ItemStack) */
    protected void m_19983_(ItemStack stack) {
        m_9236_().m_7967_(new net.minecraft.world.entity.item.ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack.m_41777_()));
    }
    /** interact(Player, InteractionHand): puts the held item in, or turns the one inside */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        if (fixed) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        if (m_9236_().f_46443_) return item.m_41619_() && held.m_41619_() ? InteractionResult.PASS : InteractionResult.SUCCESS;
        if (item.m_41619_()) {
            if (held.m_41619_()) return InteractionResult.PASS;
            // No sound, no game event and no filled-map check happen here, unlike Minecraft.
            m_31789_(held, true);
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
        } else m_31770_(rotation + 1);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("TileX", f_31698_.m_123341_());
        tag.m_128405_("TileY", f_31698_.m_123342_());
        tag.m_128405_("TileZ", f_31698_.m_123343_());
        tag.m_128344_("Facing", (byte) f_31699_.ordinal());
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128344_("ItemRotation", (byte) rotation);
        tag.m_128379_("Fixed", fixed);
    }
    @Override
    protected void m_7378_(CompoundTag tag) {
        f_31698_ = new BlockPos(tag.m_128451_("TileX"), tag.m_128451_("TileY"), tag.m_128451_("TileZ"));
        item = tag.m_128425_("Item", 10) ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_;
        rotation = tag.m_128445_("ItemRotation");
        fixed = tag.m_128471_("Fixed");
        m_6022_(Direction.values()[Math.floorMod(tag.m_128445_("Facing"), 6)]);
    }
}
