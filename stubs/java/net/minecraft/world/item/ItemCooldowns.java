// Plain stand-in for Minecraft 1.20.1's ItemCooldowns: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private record Cooldown(int start, int end) {}
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    /** isOnCooldown(Item) */
    public boolean m_41519_(Item item) { return m_41521_(item, 0.0F) > 0.0F; }
    /** getCooldownPercent(Item, partial): remaining share of the cooldown */
    public float m_41521_(Item item, float partial) {
        Cooldown c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c.end - c.start, left = c.end - (tickCount + partial);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }
    /** tick() */
    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(c -> c.end <= tickCount);
    }
    /** addCooldown(Item, ticks) / removeCooldown(Item) */
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new Cooldown(tickCount, tickCount + ticks)); }
    public void m_41527_(Item item) { cooldowns.remove(item); }
}
