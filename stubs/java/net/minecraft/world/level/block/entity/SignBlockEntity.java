// Plain stand-in for Minecraft 1.20.1's SignBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/** Front and back text plus the waxed flag; lines are saved as plain strings. */
public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText(), back = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58924_, pos, state); }

    /** getFrontText() */
    public SignText m_277142_() { return front; }
    /** getBackText() */
    public SignText m_277159_() { return back; }
    /** getText(front) */
    public SignText m_277157_(boolean isFront) { return isFront ? front : back; }
    /** setText(text, front) */
    public boolean m_276956_(SignText text, boolean isFront) {
        if (isFront) front = text; else back = text;
        // Always returns true and sends no block update here; Minecraft returns false when the
        // same text is set again and, on a change, sends an update to clients.
        m_6596_();
        return true;
    }
    /** setWaxed(waxed) */
    public boolean m_277031_(boolean value) {
        if (waxed == value) return false;
        waxed = value;
        // Minecraft also sends a block update to clients at this point.
        m_6596_();
        return true;
    }
    /** isWaxed() */
    public boolean m_277118_() { return waxed; }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("front_text", save(front));
        tag.m_128365_("back_text", save(back));
        tag.m_128379_("is_waxed", waxed);
    }
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        front = load(tag.m_128469_("front_text"));
        back = load(tag.m_128469_("back_text"));
        waxed = tag.m_128471_("is_waxed");
    }
    @Override public CompoundTag m_5995_() { return m_187480_(); }

    private static CompoundTag save(SignText text) {
        ListTag lines = new ListTag();
        // Colour and glowing text are not saved here, unlike Minecraft.
        for (Component c : text.m_276945_(false)) lines.add(StringTag.m_129297_(c.getString()));
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("messages", lines);
        return tag;
    }
    private static SignText load(CompoundTag tag) {
        SignText text = new SignText();
        ListTag lines = tag.m_128437_("messages", 8);
        for (int i = 0; i < Math.min(4, lines.size()); i++) text = text.m_276913_(i, Component.m_237113_(lines.m_128778_(i)));
        return text;
    }
}
