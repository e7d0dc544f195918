// Plain stand-in for Minecraft 1.20.1's WorldOptions: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import java.util.OptionalLong;
import net.minecraft.util.RandomSource;

/** The seed and generation flags a new world is made with. */
public class WorldOptions {
    private final long seed;
    private final boolean generateStructures, generateBonusChest;

    /**
     * Keeps no legacy custom options string, unlike Minecraft's WorldOptions, whose constructor
     * also takes one and whose withSeed carries it over.
     */
    public WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
        this.seed = seed; this.generateStructures = generateStructures; this.generateBonusChest = generateBonusChest;
    }

    /** defaultWithRandomSeed() */
    public static WorldOptions m_247394_() { return new WorldOptions(RandomSource.m_216327_().m_188505_(), true, false); }
    /** parseSeed(text): empty for blank text, the number for numeric text, else the text's hash */
    public static OptionalLong m_261063_(String text) {
        text = text.trim();
        if (text.isEmpty()) return OptionalLong.empty();
        try {
            return OptionalLong.of(Long.parseLong(text));
        } catch (NumberFormatException e) {
            return OptionalLong.of(text.hashCode());
        }
    }
    /** seed() */
    public long m_247362_() { return seed; }
    /** generateStructures() */
    public boolean m_247749_() { return generateStructures; }
    /** generateBonusChest() */
    public boolean m_247070_() { return generateBonusChest; }
    /** withSeed(seed) */
    public WorldOptions m_247325_(OptionalLong seed) {
        return new WorldOptions(seed.isPresent() ? seed.getAsLong() : RandomSource.m_216327_().m_188505_(), generateStructures, generateBonusChest);
    }
}
