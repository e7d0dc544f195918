// Plain stand-in for Minecraft 1.20.1's DimensionSpecialEffects with Forge's sky, cloud and lightmap hooks.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public abstract class DimensionSpecialEffects {
    /** Effects by id: the host's three plus what RegisterDimensionSpecialEffectsEvent added. */
    public static final Map<ResourceLocation, DimensionSpecialEffects> EFFECTS = new HashMap<>();
    private final float cloudLevel;
    private final boolean hasGround;
    private final SkyType skyType;
    private final boolean forceBrightLightmap;
    private final boolean constantAmbientLight;

    static {
        EFFECTS.put(new ResourceLocation("overworld"), new OverworldEffects());
        EFFECTS.put(new ResourceLocation("the_nether"), new NetherEffects());
        EFFECTS.put(new ResourceLocation("the_end"), new EndEffects());
    }

    public DimensionSpecialEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        this.cloudLevel = cloudLevel;
        this.hasGround = hasGround;
        this.skyType = skyType;
        this.forceBrightLightmap = forceBrightLightmap;
        this.constantAmbientLight = constantAmbientLight;
    }

    /** forType(effects id): the registered effects, else the overworld's */
    public static DimensionSpecialEffects forId(ResourceLocation id) { return EFFECTS.getOrDefault(id, EFFECTS.get(new ResourceLocation("overworld"))); }

    /** getSunriseColor(timeOfDay, partialTick): an orange glow while the sun is near the horizon, else null */
    public float[] m_7518_(float timeOfDay, float partialTick) {
        float height = (float) Math.cos(timeOfDay * Math.PI * 2.0);
        if (Math.abs(height) > 0.4F) return null;
        // This fade is a straight line that depends only on the cosine's size, not its sign,
        // unlike Minecraft's sine-shaped curve, though both give null outside the same band; at a
        // time of day of 0.25 the cosine is 0, so glow is 1 and the colour is {1, 0.5, 0.2, 1},
        // where Minecraft gives a red of 0.85.
        float glow = 1F - Math.abs(height) / 0.4F;
        return new float[]{1F, 0.5F + 0.3F * (1F - glow), 0.2F, glow * glow};
    }

    /** getCloudHeight() */
    public float m_108871_() { return cloudLevel; }
    /** hasGround() */
    public boolean m_108882_() { return hasGround; }
    /** getBrightnessDependentFogColor(color, brightness) */
    public abstract Vec3 m_5927_(Vec3 color, float brightness);
    /** isFoggyAt(x, z) */
    public abstract boolean m_5781_(int x, int z);
    /** skyType() */
    public SkyType m_108883_() { return skyType; }
    /** forceBrightLightmap() */
    public boolean m_108884_() { return forceBrightLightmap; }
    /** constantAmbientLight() */
    public boolean m_108885_() { return constantAmbientLight; }

    /** Forge: true when the effects drew the sky themselves. */
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack pose, Camera camera, Matrix4f projection, boolean isFoggy, Runnable setupFog) { return false; }
    /** Forge: true when the effects drew the clouds themselves. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack pose, double camX, double camY, double camZ, Matrix4f projection) { return false; }
    /** Forge: true when the effects drew the weather themselves. */
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) { return false; }
    /** Forge: changes one lightmap colour. */
    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) { }

    public enum SkyType { NONE, NORMAL, END }

    public static class OverworldEffects extends DimensionSpecialEffects {
        public OverworldEffects() { super(192F, true, SkyType.NORMAL, false, false); }

        @Override
        public Vec3 m_5927_(Vec3 color, float brightness) { return color.m_82542_(brightness * 0.94F + 0.06F, brightness * 0.94F + 0.06F, brightness * 0.91F + 0.09F); }

        @Override
        public boolean m_5781_(int x, int z) { return false; }
    }

    public static class NetherEffects extends DimensionSpecialEffects {
        public NetherEffects() { super(Float.NaN, true, SkyType.NONE, false, true); }

        @Override
        public Vec3 m_5927_(Vec3 color, float brightness) { return color; }

        @Override
        public boolean m_5781_(int x, int z) { return true; }
    }

    public static class EndEffects extends DimensionSpecialEffects {
        public EndEffects() { super(Float.NaN, false, SkyType.END, true, false); }

        @Override
        public Vec3 m_5927_(Vec3 color, float brightness) { return color.m_82490_(0.15F); }

        @Override
        public boolean m_5781_(int x, int z) { return false; }

        @Override
        public float[] m_7518_(float timeOfDay, float partialTick) { return null; }
    }
}
