// Plain stand-in for Minecraft 1.20.1's SoundInstance: one sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    /** getLocation() */
    ResourceLocation m_7904_();
    /** resolve(manager) */
    WeighedSoundEvents m_6775_(SoundManager manager);
    /** getSound() */
    Sound m_5891_();
    /** getSource() */
    SoundSource m_8070_();
    /** isLooping() */
    boolean m_7775_();
    /** isRelative() */
    boolean m_7796_();
    /** getDelay() */
    int m_7766_();
    /** getVolume() */
    float m_7769_();
    /** getPitch() */
    float m_7783_();
    /** getX(), getY(), getZ() */
    double m_7772_();
    double m_7780_();
    double m_7778_();
    /** getAttenuation() */
    Attenuation m_7438_();

    enum Attenuation { NONE, LINEAR }
}
