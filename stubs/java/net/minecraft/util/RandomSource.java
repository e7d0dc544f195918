// Plain stand-in for Minecraft 1.20.1's RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create() */
    static RandomSource m_216327_() { return new Simple(new Random().nextLong()); }
    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new Simple(seed); }

    /** nextInt(bound) */
    int m_188503_(int bound);
    /** nextLong() */
    long m_188505_();
    /** nextFloat() */
    float m_188501_();

    /** java.util.Random behind the interface. */
    final class Simple implements RandomSource {
        private final Random random;
        Simple(long seed) { random = new Random(seed); }
        public int m_188503_(int bound) { return random.nextInt(bound); }
        public long m_188505_() { return random.nextLong(); }
        public float m_188501_() { return random.nextFloat(); }
    }
}
