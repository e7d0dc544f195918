// Plain stand-in for Forge 47's PlaySoundEvent: a client sound about to play, replaceable.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.eventbus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundManager engine;
    private final SoundInstance originalSound;
    private final String name;
    private SoundInstance sound;

    public PlaySoundEvent(SoundManager engine, SoundInstance sound) {
        this.engine = engine;
        this.originalSound = sound;
        this.name = sound.m_7904_().m_135815_();
        this.sound = sound;
    }

    public SoundManager getEngine() { return engine; }
    public String getName() { return name; }
    public SoundInstance getOriginalSound() { return originalSound; }
    public SoundInstance getSound() { return sound; }
    public void setSound(SoundInstance sound) { this.sound = sound; }
}
