// Plain stand-in for Minecraft 1.20.1's WeighedSoundEvents: the sound files of one sound event.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Picks uniformly among its sounds, unlike Minecraft, which weights each pick by the sound's
 * weight.
 */
public class WeighedSoundEvents {
    private final ResourceLocation location;
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    /** addSound(sound) */
    public void m_120451_(Sound sound) { sounds.add(sound); }

    /** getSound(random) */
    public Sound m_213718_(RandomSource random) { return sounds.isEmpty() ? SoundManager.f_120344_ : sounds.get(random.m_188503_(sounds.size())); }
}
