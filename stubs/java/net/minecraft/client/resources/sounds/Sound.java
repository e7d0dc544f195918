// Plain stand-in for Minecraft 1.20.1's Sound: one sound file entry of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;
    private final float volume, pitch;
    private final boolean stream;

    public Sound(ResourceLocation location, float volume, float pitch, boolean stream) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.stream = stream;
    }

    /** getLocation() */
    public ResourceLocation m_119787_() { return location; }
    /** getPath(): the ogg file */
    public ResourceLocation m_119790_() { return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg"); }
    /**
     * These are fixed values here; Minecraft's Sound holds sampled volume and pitch.
     */
    public float volume() { return volume; }
    public float pitch() { return pitch; }
    /** shouldStream() */
    public boolean m_119795_() { return stream; }

    @Override
    public String toString() { return "Sound[" + location + "]"; }
}
