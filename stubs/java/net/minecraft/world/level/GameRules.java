// Plain stand-in for Minecraft 1.20.1's GameRules: only the members this mod calls.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/** The world's rules, saved with the world as name -> text. */
public class GameRules {
    private static final Map<Key<?>, Supplier<? extends Value<?>>> TYPES = new LinkedHashMap<>();
    /** SPAWN_RADIUS */
    public static final Key<IntegerValue> f_46147_ = register("spawnRadius", () -> new IntegerValue(10));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", () -> new BooleanValue(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", () -> new BooleanValue(false));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", () -> new BooleanValue(true));
    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() { TYPES.forEach((k, v) -> rules.put(k, v.get())); }

    private static <T extends Value<T>> Key<T> register(String name, Supplier<T> type) {
        Key<T> key = new Key<>(name);
        TYPES.put(key, type);
        return key;
    }

    /** getRule(key) */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.get(key); }
    /** getBoolean(key) */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    /** getInt(key) */
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_35965_(); }
    /** createTag() */
    public CompoundTag m_46163_() {
        CompoundTag tag = new CompoundTag();
        rules.forEach((k, v) -> tag.m_128359_(k.m_46328_(), v.m_5831_()));
        return tag;
    }
    /** loadFromTag(tag) */
    public void load(CompoundTag tag) { rules.forEach((k, v) -> { if (tag.m_128441_(k.m_46328_())) v.m_7377_(tag.m_128461_(k.m_46328_())); }); }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) { this.id = id; }

        /** getId() */
        public String m_46328_() { return id; }
        @Override public String toString() { return id; }
    }

    public abstract static class Value<T extends Value<T>> {
        /** serialize() */
        public abstract String m_5831_();
        /** deserialize(text) */
        protected abstract void m_7377_(String text);
        @Override public String toString() { return m_5831_(); }
    }

    /**
     * Both value types only store the new value on set and ignore the server, whereas Minecraft's
     * set also runs the rule's change callback.
     */
    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        /** get() */
        public int m_35965_() { return value; }
        /** set(value, server) */
        public void m_151489_(int value, MinecraftServer server) { this.value = value; }
        @Override public String m_5831_() { return Integer.toString(value); }
        /**
         * Unparsable text keeps the old value here, whereas Minecraft's integer rule falls back to
         * 0.
         */
        @Override protected void m_7377_(String text) { try { value = Integer.parseInt(text); } catch (NumberFormatException ignored) { } }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        /** get() */
        public boolean m_46223_() { return value; }
        /** set(value, server) */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
        @Override public String m_5831_() { return Boolean.toString(value); }
        @Override protected void m_7377_(String text) { value = Boolean.parseBoolean(text); }
    }
}
