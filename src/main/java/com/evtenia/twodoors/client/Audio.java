/*
 * Swaps each twodoors theme sound for a wrapper that plays it at the listener with no distance
 * falloff. The wrapper stops once the world or a living player is gone. Every sound about to play
 * passes through the hook, and other sounds go through unchanged. The wrapper borrows the
 * original's sound resolution, volume and pitch, so only placement and lifetime change.
 */
package com.evtenia.twodoors.client;

import com.evtenia.twodoors.world.Landscape;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Plays the mod's theme sounds relative to the listener, without attenuation. */
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Audio {
	public static SoundInstance relativeTheme(SoundInstance original) {
		ResourceLocation id = original.m_7904_();
		if (id.m_135827_().equals("twodoors") && Landscape.isTheme(id.m_135815_()))
			return new Theme(original);
		return original;
	}

	@SubscribeEvent
	public static void play(PlaySoundEvent event) {
		if (event.getSound() == null) return;
		event.setSound(relativeTheme(event.getSound()));
	}

	private static final class Theme extends AbstractTickableSoundInstance {
		private final SoundInstance original;

		private Theme(SoundInstance original) {
			// The sound plays in the ambient category. Relative placement plus no attenuation keep
			// it at full volume wherever the player moves.
			super(SoundEvent.m_262824_(original.m_7904_()), SoundSource.AMBIENT, RandomSource.m_216327_());
			this.original = original;
			this.f_119582_ = true;
			this.f_119580_ = Attenuation.NONE;
		}

		@Override
		public WeighedSoundEvents m_6775_(SoundManager manager) {
			// The original is resolved first and the sound it picked is copied, so the weighted
			// choice is made once and shared.
			WeighedSoundEvents resolved = original.m_6775_(manager);
			f_119570_ = original.m_5891_();
			return resolved;
		}

		@Override public float m_7769_() { return original.m_7769_(); }
		@Override public float m_7783_() { return original.m_7783_(); }

		@Override
		public void m_7788_() {
			Minecraft minecraft = Minecraft.m_91087_();
			// Stops for good once there is no level or no player, or the player is dead.
			if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || !minecraft.f_91074_.m_6084_()) m_119609_();
		}
	}

	private Audio() {}
}
