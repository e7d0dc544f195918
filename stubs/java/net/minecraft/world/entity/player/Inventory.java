// Plain stand-in for Minecraft 1.20.1's Inventory: only the members this mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /** items (36), armor (4, feet to head), offhand (1), selected hotbar slot, owner */
    public final List<ItemStack> f_35974_ = slots(36), f_35975_ = slots(4), f_35976_ = slots(1);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) { this.f_35978_ = player; }

    private static List<ItemStack> slots(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.f_41583_);
        return Arrays.asList(a);
    }

    /** getContainerSize(): items, then armor, then offhand */
    public int m_6643_() { return 41; }
    private List<ItemStack> part(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }
    private int index(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
    /** getItem(int) / setItem(int, ItemStack) */
    public ItemStack m_8020_(int slot) { return slot < 0 || slot >= 41 ? ItemStack.f_41583_ : part(slot).get(index(slot)); }
    public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < 41) part(slot).set(index(slot), stack); }
    /** removeItem(slot, count) */
    public ItemStack m_7407_(int slot, int count) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }
    /** setChanged() */
    public void m_6596_() { ++timesChanged; }
    /** getSelected(): the held hotbar stack */
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public ItemStack removeFromSelected(boolean all) {
        ItemStack selected = m_36056_();
        return selected.m_41619_() ? ItemStack.f_41583_ : m_7407_(f_35977_, all ? selected.m_41613_() : 1);
    }
    /** getFreeSlot(): first empty main slot, or -1 */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }
    /** getSlotWithRemainingSpace(ItemStack) */
    public int m_36050_(ItemStack stack) {
        if (!m_8020_(f_35977_).m_41619_() && fits(m_8020_(f_35977_), stack)) return f_35977_;
        if (fits(f_35976_.get(0), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) if (fits(f_35974_.get(i), stack)) return i;
        return -1;
    }
    private static boolean fits(ItemStack into, ItemStack stack) {
        return !into.m_41619_() && ItemStack.m_150942_(into, stack) && into.m_41753_() && into.m_41613_() < into.m_41741_();
    }
    /** add(ItemStack): merges into stacks, then free slots; true if anything went in (the stack shrinks) */
    public boolean m_36054_(ItemStack stack) {
        // Unlike Minecraft, stacks placed in a slot get no pickup pop-animation time.
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        if (stack.m_41768_() || !stack.m_41753_()) {
            int free = m_36062_();
            if (free >= 0) {
                f_35974_.set(free, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        } else {
            while (!stack.m_41619_()) {
                int slot = m_36050_(stack);
                if (slot < 0) slot = m_36062_();
                if (slot < 0) break;
                ItemStack into = m_8020_(slot);
                if (into.m_41619_()) {
                    into = stack.m_41777_();
                    into.m_41764_(0);
                    m_6836_(slot, into);
                }
                int moved = Math.min(stack.m_41613_(), into.m_41741_() - into.m_41613_());
                if (moved <= 0) break;
                into.m_41769_(moved);
                stack.m_41774_(moved);
            }
        }
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) { stack.m_41764_(0); return true; }
        return stack.m_41613_() < before;
    }
    /** contains(ItemStack): same item and tags somewhere */
    public boolean m_36063_(ItemStack stack) {
        for (int i = 0; i < 41; i++) if (!m_8020_(i).m_41619_() && ItemStack.m_150942_(m_8020_(i), stack)) return true;
        return false;
    }
    /** countItem(Item) */
    public int m_18947_(Item item) {
        int n = 0;
        for (int i = 0; i < 41; i++) if (m_8020_(i).m_150930_(item)) n += m_8020_(i).m_41613_();
        return n;
    }
    /** dropAll(): everything drops around the player */
    public void m_36071_() {
        for (int i = 0; i < 41; i++) {
            ItemStack stack = m_8020_(i);
            if (!stack.m_41619_()) {
                f_35978_.m_7197_(stack, true, false);
                m_6836_(i, ItemStack.f_41583_);
            }
        }
    }
    public void replaceWith(Inventory other) {
        for (int i = 0; i < 41; i++) m_6836_(i, other.m_8020_(i));
        f_35977_ = other.f_35977_;
    }
    /** clearContent() */
    public void m_6211_() { for (int i = 0; i < 41; i++) m_6836_(i, ItemStack.f_41583_); }
    /** save(ListTag): slots 0-35, armor 100-103, offhand 150 */
    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < 41; i++) {
            ItemStack stack = m_8020_(i);
            if (stack.m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? i - 36 + 100 : 150));
            stack.m_41739_(tag);
            list.add(tag);
        }
        return list;
    }
    /** load(ListTag) */
    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < 36) m_6836_(slot, stack);
            else if (slot >= 100 && slot < 104) m_6836_(slot - 100 + 36, stack);
            else if (slot == 150) m_6836_(40, stack);
        }
    }
}
