/*
 * Supplies per-stage sky and lighting behaviour for the mod's dimensions. At mod-bus registration,
 * one instance is made for each Stage except FINAL_VOID and END_ISLAND, keyed by "light/" plus the
 * stage id. Each instance keeps its stage and the Lighting profile looked up once in the
 * constructor. The overrides branch on that stage: the profile reshapes lightmap colours, and a
 * few stages replace or suppress the sky and clouds.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.twodoors.world.Lighting;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "twodoors", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class Lights extends DimensionSpecialEffects.OverworldEffects {
    private final Lighting profile;
    private final Stage stage;
    private Lights(Stage stage) {
        this.stage = stage;
        profile = Lighting.forStage(stage);
    }
    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        for (Stage stage : Stage.values())
            if (stage != Stage.FINAL_VOID && stage != Stage.END_ISLAND)
                event.register(com.evtenia.twodoors.Doors.id("light/" + stage.id), new Lights(stage));
    }

    @Override public void adjustLightmapColors(ClientLevel world, float partial, float skyDarken, float blockFlicker, float skyLight, int blockIndex, int skyIndex, Vector3f color) {
        // Each channel goes through profile.channel with its incoming value and the profile's
        // colour for that channel, and the result overwrites the vector in place.
        color.set(profile.channel(color.x, profile.red()), profile.channel(color.y, profile.green()), profile.channel(color.z, profile.blue()));
    }
    /**
     * SUNSET_FIELD gets a fixed four-value array; every other stage keeps the superclass result.
     */
    @Override public float[] m_7518_(float time, float partial) { return stage == Stage.SUNSET_FIELD ? new float[]{1F, .57F, .18F, .72F} : super.m_7518_(time, partial); }
    @Override public boolean renderSky(ClientLevel world, int ticks, float partial, PoseStack pose, Camera camera, Matrix4f projection, boolean foggy, Runnable setupFog) {
        // Returning true tells the renderer the sky is handled. GIANTS therefore gets no sky at
        // all, and SUNSET_FIELD draws Sunset only while the camera is outside fluid fog.
        if (stage == Stage.GIANTS) return true;
        if (stage == Stage.SUNSET_FIELD && camera.m_167685_() == FogType.NONE) { Sunset.render(pose, setupFog); return true; }
        return false;
    }
    @Override public boolean renderClouds(ClientLevel world, int ticks, float partial, PoseStack pose, double x, double y, double z, Matrix4f projection) {
        // True skips the default clouds, so these five stages show none.
        return stage == Stage.SUNSET_FIELD || stage == Stage.GIANTS || stage == Stage.EASTERN_TOWN || stage == Stage.PORTRAIT_HOUSE || stage == Stage.BLOOD_VILLAGE;
    }
}
