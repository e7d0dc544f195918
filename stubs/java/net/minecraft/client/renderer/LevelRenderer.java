// Plain stand-in for Minecraft 1.20.1's LevelRenderer: fog, sky, chunk layers, entities and block entities of one frame, with Forge's stage events.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class LevelRenderer {
    private final Minecraft f_109461_;
    private final RenderBuffers f_109464_;
    /** level */
    private ClientLevel f_109465_;
    private final Set<Long> dirty = new HashSet<>();
    private ClientLevel compiledLevel;
    private int centerX, centerZ;
    private int compiledRadius = -1;
    private int frames;

    public LevelRenderer(Minecraft minecraft, RenderBuffers buffers) {
        this.f_109461_ = minecraft;
        this.f_109464_ = buffers;
    }

    /** The level being drawn. */
    public ClientLevel level() { return f_109465_; }

    /** setLevel(level): nothing is compiled in a new level until a frame is drawn */
    public void m_109701_(ClientLevel level) {
        this.f_109465_ = level;
        dirty.clear();
        compiledRadius = -1;
    }

    /** allChanged() */
    public void m_109818_() { compiledRadius = -1; }

    /** setSectionDirty(x, y, z): that section is rebuilt by the next frame */
    public void m_109770_(int x, int y, int z) { dirty.add(key(x, y, z)); }

    /** isChunkCompiled(pos): the section was within view distance of the last frame drawn in this level and has not been changed since */
    public boolean m_202430_(BlockPos pos) {
        // A section counts as compiled once a frame has been drawn with it inside the
        // view-distance square, until setSectionDirty marks it, unlike Minecraft, which builds
        // sections on worker threads over later frames; with view distance 8 and the camera in
        // section x 0, sections x -8 to 8 pass.
        if (f_109465_ == null || compiledLevel != f_109465_ || compiledRadius < 0 || !f_109465_.m_46805_(pos)) return false;
        int sx = pos.m_123341_() >> 4, sy = pos.m_123342_() >> 4, sz = pos.m_123343_() >> 4;
        if (dirty.contains(key(sx, sy, sz))) return false;
        return Math.abs(sx - centerX) <= compiledRadius && Math.abs(sz - centerZ) <= compiledRadius;
    }

    private static long key(int x, int y, int z) { return ((long) x & 0x3FFFFF) << 42 | ((long) y & 0xFFFFF) << 22 | ((long) z & 0x3FFFFF); }

    /** getLightColor(level, pos): packed block and sky light */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, pos), level.m_45517_(LightLayer.SKY, pos));
    }

    /** renderLevel(pose, partialTick, nanoTime, renderOutline, camera, gameRenderer, lightTexture, projection) */
    public void m_109599_(PoseStack pose, float partialTick, long nanoTime, boolean renderOutline, Camera camera, GameRenderer gameRenderer, LightTexture lightTexture, Matrix4f projection) {
        ClientLevel level = f_109465_;
        if (level == null) return;
        frames++;
        Vec3 cam = camera.m_90583_();
        int ticks = gameRenderer.ticks();
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        DimensionSpecialEffects effects = level.m_104583_();
        setupFog(camera, gameRenderer, partialTick, effects, level);
        Runnable fog = () -> setupFog(camera, gameRenderer, partialTick, effects, level);
        boolean foggy = effects.m_5781_(Mth.m_14107_(cam.f_82479_), Mth.m_14107_(cam.f_82481_));
        // No sky is drawn; where Forge's renderSky declines and a sky type is set, the stub only
        // calls RenderSystem.count, while Minecraft draws the sky, sun, moon and stars.
        if (!effects.renderSky(level, ticks, partialTick, pose, camera, projection, foggy, fog) && effects.m_108883_() != DimensionSpecialEffects.SkyType.NONE) {
            RenderSystem.setShader(GameRenderer::m_172808_);
            RenderSystem.count("sky", 4);
        }
        stage(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, ticks, partialTick, camera, frustum);
        compile(camera);
        m_172993_(RenderType.m_110451_(), pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, pose, projection, ticks, partialTick, camera, frustum);
        m_172993_(RenderType.m_110457_(), pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, pose, projection, ticks, partialTick, camera, frustum);
        m_172993_(RenderType.m_110463_(), pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, pose, projection, ticks, partialTick, camera, frustum);
        MultiBufferSource.BufferSource buffers = f_109464_.m_110104_();
        EntityRenderDispatcher dispatcher = f_109461_.m_91290_();
        dispatcher.m_114408_(level, camera, null);
        for (Entity entity : level.m_104735_()) {
            if (entity == camera.m_90592_() && !camera.m_90594_()) continue;
            if (!dispatcher.m_114397_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) continue;
            double x = Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()) - cam.f_82479_;
            double y = Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()) - cam.f_82480_;
            double z = Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()) - cam.f_82481_;
            dispatcher.m_114384_(entity, x, y, z, Mth.m_14179_(partialTick, entity.f_19859_, entity.m_146908_()), partialTick, pose, buffers, dispatcher.m_114394_(entity, partialTick));
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, ticks, partialTick, camera, frustum);
        f_109461_.blockEntityRenderDispatcher().f_112249_ = camera;
        for (BlockEntity blockEntity : level.blockEntitiesNear(camera.m_90588_(), f_109461_.f_91066_.m_193772_() * 16)) {
            f_109461_.blockEntityRenderDispatcher().m_112267_(blockEntity, partialTick, pose, buffers);
        }
        buffers.m_109911_();
        stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, pose, projection, ticks, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, projection, ticks, partialTick, camera, frustum);
        m_172993_(RenderType.m_110466_(), pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, projection);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, projection, ticks, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, pose, projection, ticks, partialTick, camera, frustum);
        if (!Float.isNaN(effects.m_108871_()) && !effects.renderClouds(level, ticks, partialTick, pose, cam.f_82479_, cam.f_82480_, cam.f_82481_, projection)) {
            RenderSystem.count("clouds", 4);
        }
        effects.renderSnowAndRain(level, ticks, partialTick, lightTexture, cam.f_82479_, cam.f_82480_, cam.f_82481_);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose, projection, ticks, partialTick, camera, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, ticks, partialTick, camera, frustum);
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, int ticks, float partialTick, Camera camera, Frustum frustum) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, this, pose, projection, ticks, partialTick, camera, frustum));
    }

    private void compile(Camera camera) {
        BlockPos at = camera.m_90588_();
        compiledLevel = f_109465_;
        centerX = at.m_123341_() >> 4;
        centerZ = at.m_123343_() >> 4;
        compiledRadius = f_109461_.f_91066_.m_193772_();
        dirty.clear();
    }

    private void setupFog(Camera camera, GameRenderer renderer, float partialTick, DimensionSpecialEffects effects, ClientLevel level) {
        // The fog colour starts from a fixed sky blue put through the effects' brightness curve,
        // unlike Minecraft, which also uses biome colours, the sunrise and any fluid.
        Vec3 sky = effects.m_5927_(new Vec3(0.75D, 0.85D, 1.0D), level.skyBrightness(partialTick));
        ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(renderer, camera, partialTick, (float) sky.f_82479_, (float) sky.f_82480_, (float) sky.f_82481_);
        MinecraftForge.EVENT_BUS.post(color);
        RenderSystem.setShaderFogColor(color.getRed(), color.getGreen(), color.getBlue(), 1F);
        FogType type = camera.m_167685_();
        float far = Math.max(f_109461_.f_91066_.m_193772_() * 16F, 32F);
        // Land fog starts at three quarters of the far distance and foggy dimensions get no closer
        // fog, unlike Minecraft; with view distance 8, far is 128 and near is 96.
        float near = type == FogType.WATER ? -8F : far * 0.75F;
        if (type == FogType.WATER) far = 96F;
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(renderer, camera, partialTick, type, far, near, FogShape.SPHERE);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            near = event.getNearPlaneDistance();
            far = event.getFarPlaneDistance();
        }
        RenderSystem.setShaderFogStart(near);
        RenderSystem.setShaderFogEnd(far);
        RenderSystem.setShaderFogShape(event.isCanceled() ? event.getFogShape() : FogShape.SPHERE);
    }

    /** renderChunkLayer(type, pose, camX, camY, camZ, projection): sets the layer's shader state, including the colour modulator */
    private void m_172993_(RenderType type, PoseStack pose, double camX, double camY, double camZ, Matrix4f projection) {
        // No section geometry is drawn, unlike Minecraft, which draws each visible section's
        // buffer with its own ChunkOffset; only the layer's state is set and cleared, and the
        // camera position and projection go unused.
        type.m_110185_();
        RenderSystem.setShader(GameRenderer::chunkShader);
        ShaderInstance shader = RenderSystem.getShader();
        Uniform modulator = shader.m_173348_("ColorModulator");
        if (modulator != null) modulator.m_5941_(RenderSystem.getShaderColor());
        type.m_110188_();
    }

    /** Frames drawn so far. */
    public int frames() { return frames; }
}
