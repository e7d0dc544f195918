package com.evtenia.twodoors.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.network.Hud;
import com.evtenia.twodoors.world.Stage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side Scanner state: the point cloud, the scan rays and the scan
 * sounds.
 */
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Scanner {
    /** A single particle of the cloud. */
    private record Point(Vec3 position, int color, long born) {
    }

    /**
     * Grid index of a point: world coordinates times 20, floored, so one cell is 5 cm wide (see
     * ray).
     */
    private record Cell(int x, int y, int z) {
    }

    /** Particles keyed by their 5 cm cell so re-hits overwrite, never stack. */
    private static final LinkedHashMap<Cell, Point> POINTS = new LinkedHashMap<>();
    /** Solid entity surfaces of the current frame; they occlude the cloud. */
    private static List<Surface> occluders = List.of();
    /** Ticks a particle survives — five seconds. */
    private static final int MEMORY_TICKS = 100;
    /** Cloud cap; beyond it the oldest particles make room. */
    private static final int MAX_POINTS = 32000;

    /**
     * Advances only in the Scan Room while unpaused and is never reset, so born times stay
     * comparable across visits.
     */
    private static long clock;
    /** Tick the center pass ends. */
    private static long centerUntil;
    /** Next tick a center pass may be requested. */
    private static long nextCenterRequest;
    /** Whether the active center pass runs off a held right click. */
    private static boolean centerHeld;
    /**
     * Row pair of the running sweep, 0..39. At -1 no sweep has started; at 40 it has finished.
     */
    private static int sweep = -1;
    /**
     * Bumped on each sweep so every sweep jitters its rays differently.
     */
    private static int scanSeed;
    private static SweepSound sweepSound;
    private static CenterSound centerSound;

    /**
     * The sweep tone: stops after 40 ticks, when a center pass starts, or
     * when the Scanner is put away.
     */
    private static final class SweepSound extends AbstractTickableSoundInstance {
        /**
         * Ticks this tone has played; at 40 it stops, matching the 40-tick sweep.
         */
        private int age;

        private SweepSound() {
            super(SoundEvent.m_262824_(Doors.id("scanner.sweep")), SoundSource.PLAYERS,
                    RandomSource.m_216327_());
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            // Short-circuit: age only counts on ticks where none of the other stop conditions
            // hold.
            if (!inRoom(mc) || !held(mc) || !mc.f_91074_.m_6084_() || centerActive() || ++age >= 40) {
                m_119609_();
            }
        }
    }

    /**
     * Dropping the reference makes sweepSoundActive report false at once.
     */
    private static void stopSweepSound() {
        if (sweepSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(sweepSound);
            sweepSound = null;
        }
    }

    /** True while the sweep tone is playing. */
    static boolean sweepSoundActive() {
        return sweepSound != null && !sweepSound.m_7801_()
                && Minecraft.m_91087_().m_91106_().m_120403_(sweepSound);
    }

    /**
     * The center-pass tone; loops until the center pass ends or the Scanner
     * is put away.
     */
    private static final class CenterSound extends AbstractTickableSoundInstance {
        private CenterSound() {
            super(SoundEvent.m_262824_(Doors.id("scanner.center")), SoundSource.PLAYERS,
                    RandomSource.m_216327_());
            f_119582_ = true;
            // Loops until the pass ends.
            f_119578_ = true;
            // No start delay.
            f_119579_ = 0;
            f_119580_ = SoundInstance.Attenuation.NONE;
        }

        @Override
        public void m_7788_() {
            Minecraft mc = Minecraft.m_91087_();
            // No age cap here: the tone lasts exactly as long as centerActive().
            if (!inRoom(mc) || !held(mc) || !mc.f_91074_.m_6084_() || !centerActive()) {
                m_119609_();
            }
        }
    }

    private static void stopCenterSound() {
        if (centerSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(centerSound);
            centerSound = null;
        }
    }

    /** True while the center-pass tone is playing. */
    static boolean centerSoundActive() {
        return centerSound != null && !centerSound.m_7801_()
                && Minecraft.m_91087_().m_91106_().m_120403_(centerSound);
    }

    /** Starts a full sweep. */
    public static void begin() {
        begin(false);
    }

    /**
     * Starts a scan while the Scanner is held in the Scan Room.
     *
     * @param center a center pass instead of the full sweep
     */
    public static void begin(boolean center) {
        Minecraft mc = Minecraft.m_91087_();
        // Outside the room, without a Scanner or when dead, the call does nothing.
        if (!inRoom(mc) || !held(mc) || !mc.f_91074_.m_6084_()) {
            return;
        }
        // Either kind of scan cuts off the sweep tone.
        stopSweepSound();
        if (center) {
            // A held trigger gets a longer pass than a tap.
            centerHeld = mc.f_91066_.f_92096_.m_90857_();
            // Measured from the current clock: at clock 100 a held pass runs until 120, a tapped
            // one until 108.
            centerUntil = clock + (centerHeld ? 20 : 8);
            // A center pass cancels any running sweep.
            sweep = -1;
            State.endScan();
            // Keep a tone that is still playing, so repeated requests don't stack tones.
            if (centerSound == null || centerSound.m_7801_()) {
                centerSound = new CenterSound();
                mc.m_91106_().m_120367_(centerSound);
            }
            return;
        }
        // A sweep cancels a center pass and its tone.
        stopCenterSound();
        centerHeld = false;
        centerUntil = 0L;
        sweep = 0;
        scanSeed++;
        State.beginScan();
        sweepSound = new SweepSound();
        mc.m_91106_().m_120367_(sweepSound);
    }

    /** True while the local player is in the Scan Room. */
    private static boolean inRoom(Minecraft mc) {
        // Player and level can both be null; callers rely on this check before touching the
        // player.
        return mc.f_91074_ != null && mc.f_91073_ != null
                && mc.f_91073_.m_46472_().equals(Stage.SCAN_WORLD.dimension());
    }

    /** True while a Scanner is in main or offhand. */
    private static boolean held(Minecraft mc) {
        return mc.f_91074_ != null
                && (mc.f_91074_.m_21205_().m_150930_(Doors.SCANNER.get())
                        || mc.f_91074_.m_21206_().m_150930_(Doors.SCANNER.get()));
    }

    /** Current cloud size. */
    public static int pointCount() {
        return POINTS.size();
    }

    /** Cloud size of one color. */
    static int pointCount(int color) {
        // Walks the whole cloud, up to 32000 points per call.
        return (int) POINTS.values().stream().filter(point -> point.color == color).count();
    }

    /** True while a center pass runs. */
    public static boolean centerActive() {
        // centerUntil = 0 always reads as inactive, since clock never goes below 0.
        return clock < centerUntil;
    }

    /**
     * Suppresses attacks and the arm swing while a Scanner is held in the
     * Scan Room.
     */
    @SubscribeEvent
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.isAttack() && inRoom(mc) && held(mc)) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    /** Cloud upkeep, aiming and scan rays — all on the client clock. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the end phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Leaving the room wipes the cloud, the scan state, the request throttle and both tones,
        // so the next visit starts fresh.
        if (!inRoom(mc)) {
            POINTS.clear();
            occluders = List.of();
            sweep = -1;
            centerUntil = 0L;
            centerHeld = false;
            nextCenterRequest = 0L;
            State.endScan();
            stopSweepSound();
            stopCenterSound();
            return;
        }
        // Paused: time and the rays stand still.
        if (mc.m_91104_()) {
            return;
        }
        // Advances before the checks below so pass ends and particle ages use this tick's time.
        clock++;
        // Putting the Scanner away or dying ends any scan.
        if (!held(mc) || !mc.f_91074_.m_6084_()) {
            sweep = -1;
            centerUntil = 0L;
            State.endScan();
            stopSweepSound();
            stopCenterSound();
        }
        // A held trigger keeps the pass up only over the gameplay screen.
        if (centerHeld && (!mc.f_91066_.f_92096_.m_90857_() || mc.f_91080_ != null)) {
            centerUntil = 0L;
            centerHeld = false;
            stopCenterSound();
        }
        // Also ends the tone when a pass simply timed out.
        if (!centerActive()) {
            stopCenterSound();
        }
        // Holding right click on the gameplay screen requests center passes
        // every 6 ticks.
        if (mc.f_91080_ == null && held(mc) && mc.f_91066_.f_92096_.m_90857_() && clock >= nextCenterRequest) {
            Hud.requestCenterScan();
            // With clock 30, the next request is allowed at 36.
            nextCenterRequest = clock + 6L;
        }

        // Insertion order is age order, because ray() removes a re-hit cell before putting it
        // back. Expiry can therefore stop at the first point that is still young.
        Iterator<Point> old = POINTS.values().iterator();
        while (old.hasNext() && clock - old.next().born >= MEMORY_TICKS) {
            old.remove();
        }

        boolean center = centerActive();
        // sweep runs 0..39; at 40 the sweep is complete.
        boolean scanning = center || sweep >= 0 && sweep < 40;
        // Nothing to scan or show: skip the world queries.
        if (!scanning && POINTS.isEmpty()) {
            occluders = List.of();
            return;
        }

        Vec3 origin = mc.f_91074_.m_146892_();
        Vec3 forward = mc.f_91074_.m_20154_();
        Vec3 right = Vec3.m_82498_(0f, mc.f_91074_.m_146908_() + 90f);
        Vec3 up = right.m_82537_(forward).m_82541_();
        // For an angle of 70, tan 35° ≈ 0.70, the half height of the view at distance 1.
        double halfHeight = Math.tan(Math.toRadians(mc.f_91066_.m_231837_().m_231551_()) / 2.0);
        // Widens the sweep to the window, e.g. 1920 / 1080 ≈ 1.78.
        double aspect = (double) mc.m_91268_().m_85441_() / mc.m_91268_().m_85442_();

        // Living entities within ray range; Actors become surfaces during
        // scans, or between scans when they match a threat.
        List<LivingEntity> entities = mc.f_91073_.m_6443_(LivingEntity.class, new AABB(origin, origin).m_82400_(55.0),
                e -> e != mc.f_91074_ && e.m_6084_());
        // The 55-block query box matches the ray length in ray(), so every entity a ray can reach
        // is listed.
        ArrayList<Surface> surfaces = new ArrayList<>();
        for (LivingEntity entity : entities) {
            if (entity instanceof Actor actor && (scanning || Threat.matches(actor))) {
                Surface surface = Surface.of(actor);
                // Actors without a surface are skipped; ray() ignores Actors in the box pass, so
                // nothing stops on them.
                if (surface != null) {
                    surfaces.add(surface);
                }
            }
        }
        // Reflecting surfaces leave points but hide nothing; only the others occlude the cloud.
        occluders = surfaces.stream().filter(surface -> !surface.reflects()).toList();
        // Between scans, Actors only update the occluders.
        if (!scanning) {
            return;
        }

        if (center) {
            // Center pass: up to 256 jittered rays in a narrow disc around
            // the view center.
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    // x from 0..15 plus jitter in [0, 1) spans 0..16, and /8 - 1 maps it to -1..1.
                    // Seeding by clock picks new samples every tick.
                    double sx = (x + scatter((int) clock, x, y, 0)) / 8.0 - 1.0;
                    double sy = (y + scatter((int) clock, x, y, 1)) / 8.0 - 1.0;
                    // Rays in the corners of the center square are not part
                    // of the cone: the sampling stays a disc.
                    if (sx * sx + sy * sy > 1.0) {
                        continue;
                    }
                    // Scaled to 1/8 of the half view height: a small cone around the crosshair.
                    ray(mc, origin, forward.m_82549_(right.m_82490_(sx * halfHeight * 0.125))
                            .m_82549_(up.m_82490_(sy * halfHeight * 0.125)).m_82541_(),
                            entities, surfaces);
                }
            }
        } else {
            // Two rows of 120 rays per tick: a full sweep takes 40 ticks.
            // The jitter varies per ray, row and scan, so the sampling never
            // forms a visible raster.
            for (int row = 0; row < 2; row++) {
                for (int x = 0; x < 120; x++) {
                    // x + jitter spans 0..120, and /60 - 1 gives -1..1 across the width. The row
                    // index sweep*2+row covers 0..79 over the sweep, so sy climbs from -1 toward
                    // 1.
                    double sx = (x + scatter(scanSeed, x, sweep * 2 + row, 0)) / 60.0 - 1.0;
                    double sy = -1.0 + (sweep * 2 + row + scatter(scanSeed, x, sweep * 2 + row, 1)) / 40.0;
                    ray(mc, origin, forward.m_82549_(right.m_82490_(sx * halfHeight * aspect))
                            .m_82549_(up.m_82490_(sy * halfHeight)).m_82541_(),
                            entities, surfaces);
                }
            }
            // Once sweep reaches 40, scanning turns false and rays stop.
            sweep++;
        }
    }

    /** Deterministic jitter in 0..1 per cell, scan and axis. */
    private static double scatter(int seed, int x, int y, int axis) {
        // int multiplication wraps, and the wraparound is part of the mixing.
        int bits = seed * 0x9E3779B9 + x * 0x85EBCA6B + y * 0xC2B2AE35 + axis * 0x27D4EB2D;
        bits = (bits ^ bits >>> 16) * 0x45D9F3B;
        bits ^= bits >>> 16;
        // The low 24 bits over 2^24 give a value in [0, 1), never 1.
        return (bits & 0xFFFFFF) / 16777216.0;
    }

    /** One ray: the closest surface it touches goes into the cloud. */
    private static void ray(Minecraft mc, Vec3 origin, Vec3 direction, List<LivingEntity> entities,
                List<Surface> surfaces) {
        // Rays reach 55 blocks.
        Vec3 end = origin.m_82549_(direction.m_82490_(55.0));
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(origin, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, mc.f_91074_));
        Vec3 at = hit.m_82450_();
        // Squared distance from here on; every later comparison uses squared values.
        double distance = origin.m_82557_(at);
        int color = 0xFFFFFF;
        // On a miss, at is the ray's far end, but no point is made unless an entity or surface is
        // hit.
        boolean found = hit.m_6662_() != HitResult.Type.MISS;

        if (found) {
            BlockState state = mc.f_91073_.m_8055_(hit.m_82425_());
            // A hit on this block leaves no point unless a surface or entity in front sets found
            // again.
            found = !state.m_60713_(Blocks.f_50375_);
            color = surfaceColor(state, !mc.f_91073_.m_6425_(hit.m_82425_()).m_76178_());
            // Lift the point off the hit face so the block doesn't hide it.
            at = at.m_82549_(Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.012));
        }

        // Entity surfaces that stand in front of the block judge the ray.
        for (Surface surface : surfaces) {
            // Each non-null hit replaces the previous result and shortens distance for the
            // surfaces that follow.
            Vec3 clipped = surface.hit(origin, end, distance);
            if (clipped != null) {
                at = clipped;
                distance = origin.m_82557_(at);
                color = 0xFFFFFF;
                // A non-reflecting surface still takes the ray, blocking what lies behind without
                // leaving a point.
                found = surface.reflects();
            }
        }
        // Other living entities are hit by their bounding boxes.
        for (LivingEntity entity : entities) {
            if (entity instanceof Actor) {
                continue;
            }
            Optional<Vec3> clipped = entity.m_20191_().m_82371_(origin, end);
            // Only a closer box hit counts.
            if (clipped.isPresent() && origin.m_82557_(clipped.get()) < distance) {
                at = clipped.get();
                distance = origin.m_82557_(at);
                color = 0xFFFFFF;
                found = true;
            }
        }

        // Skip hits right at the eye (distance is squared).
        if (!found || distance < 0.09) {
            return;
        }
        // x = 1.23 lands in cell 24; floor rounds negatives down, so -0.01 lands in -1.
        Cell cell = new Cell((int) Math.floor(at.f_82479_ * 20), (int) Math.floor(at.f_82480_ * 20),
                (int) Math.floor(at.f_82481_ * 20));
        // A plain put would keep the old insertion position and break the age order the expiry
        // loop relies on.
        POINTS.remove(cell);
        // Evict the oldest point when full, so the cloud never grows past MAX_POINTS.
        if (POINTS.size() >= MAX_POINTS) {
            Iterator<Cell> first = POINTS.keySet().iterator();
            first.next();
            first.remove();
        }
        POINTS.put(cell, new Point(at, color, clock));
    }

    /** Cloud color of a hit block: water, two block groups, else white. */
    static int surfaceColor(BlockState state, boolean water) {
        // Water takes precedence over the block groups.
        if (water) {
            return 0x426CFF;
        }
        if (state.m_60713_(Blocks.f_50440_) || state.m_60713_(Blocks.f_152544_) || state.m_204336_(BlockTags.f_13035_)) {
            return 0xD7D637;
        }
        if (state.m_60713_(Blocks.f_152481_) || state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13106_)) {
            return 0x826D43;
        }
        return 0xFFFFFF;
    }

    /**
     * Draws the cloud as camera-facing quads after the translucent blocks;
     * depth is not written, so the points blend among themselves.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS
                || !inRoom(Minecraft.m_91087_())) {
            return;
        }
        // Glow frames are drawn even when the cloud is empty.
        renderPickup(event);
        if (POINTS.isEmpty()) {
            return;
        }

        Camera camera = event.getCamera();
        Vec3 position = camera.m_90583_();
        Quaternionf rotation = camera.m_253121_();
        Vector3f right = new Vector3f(1f, 0f, 0f).rotate(rotation);
        Vector3f up = new Vector3f(0f, 1f, 0f).rotate(rotation);
        Vector3f forward = camera.m_253058_();
        // Scales each point to about a pixel on screen at any depth.
        double pixelScale = 1.1 * Math.tan(Math.toRadians(Minecraft.m_91087_().f_91066_.m_231837_().m_231551_()) / 2.0)
                / Minecraft.m_91087_().m_91268_().m_85442_();

        PoseStack stack = event.getPoseStack();
        stack.m_85836_();
        // Vertices are given in world coordinates; this shifts them to be relative to the camera.
        stack.m_85837_(-position.f_82479_, -position.f_82480_, -position.f_82481_);
        Matrix4f matrix = stack.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so quads show whichever way they wind.
        RenderSystem.disableCull();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        BufferBuilder vertices = Tesselator.m_85913_().m_85915_();
        vertices.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        for (Point point : POINTS.values()) {
            Vec3 relative = point.position.m_82546_(position);
            // Skip points behind or right at the camera.
            double depth = relative.f_82479_ * forward.x + relative.f_82480_ * forward.y + relative.f_82481_ * forward.z;
            // Points must be at least 0.2 blocks in front of the camera.
            if (depth < 0.2) {
                continue;
            }
            // Points behind a living entity belong to a previous frame and
            // may not paint over it.
            boolean hidden = false;
            for (Surface surface : occluders) {
                if (surface.occludes(position, point.position)) {
                    hidden = true;
                    break;
                }
            }
            if (hidden) {
                continue;
            }
            // With a 70 angle and a 1080-pixel-high window the scale is about 0.00071 per block.
            // The 0.035 floor rules out to roughly 49 blocks of depth.
            float size = (float) Math.max(0.035, depth * pixelScale);
            // Fades over the last 40 ticks: full alpha up to age 60, 0.5 at age 80, 0 at 100.
            float alpha = Math.min(1f, (MEMORY_TICKS - (clock - point.born)) / 40f);
            float r = ((point.color >> 16) & 0xFF) / 255f;
            float g = ((point.color >> 8) & 0xFF) / 255f;
            float b = (point.color & 0xFF) / 255f;
            // Corners run (-1,-1), (-1,1), (1,1), (1,-1), going round the quad in order.
            for (int corner = 0; corner < 4; corner++) {
                int sx = corner < 2 ? -1 : 1;
                int sy = corner == 0 || corner == 3 ? -1 : 1;
                vertices.m_252986_(matrix,
                        (float) point.position.f_82479_ + size * (right.x * sx + up.x * sy),
                        (float) point.position.f_82480_ + size * (right.y * sx + up.y * sy),
                        (float) point.position.f_82481_ + size * (right.z * sx + up.z * sy))
                        .m_85950_(r, g, b, alpha).m_5752_();
            }
        }

        BufferUploader.m_231202_(vertices.m_231175_());
        // Undo the state set above so later stages draw as before.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        // Pairs with the push before the translate.
        stack.m_85849_();
    }

    /**
     * Draws glow item frames within 32 blocks at full brightness, with the
     * fog pushed out while they render.
     */
    private static void renderPickup(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        Vec3 camera = event.getCamera().m_90583_();
        // Saved here and restored in finally, so a failure while drawing can't leave the fog
        // pushed out.
        float near = RenderSystem.getShaderFogStart();
        float far = RenderSystem.getShaderFogEnd();
        RenderSystem.setShaderFogStart(48f);
        RenderSystem.setShaderFogEnd(64f);
        MultiBufferSource.BufferSource source = mc.m_91269_().m_110104_();
        try {
            for (Entity entity : mc.f_91073_.m_104735_()) {
                // Squared distance: 1024 is 32 squared.
                if (entity instanceof GlowItemFrame frame && frame.m_20280_(mc.f_91074_) < 1024.0) {
                    mc.m_91290_().m_114384_(frame, frame.m_20185_() - camera.f_82479_,
                            frame.m_20186_() - camera.f_82480_, frame.m_20189_() - camera.f_82481_,
                            frame.m_146908_(), event.getPartialTick(), event.getPoseStack(), source,
                            15728880);
                }
            }
            // Inside the try, so the batched frames are drawn while the pushed-out fog is still
            // set.
            source.m_109911_();
        } finally {
            RenderSystem.setShaderFogStart(near);
            RenderSystem.setShaderFogEnd(far);
        }
    }

    private Scanner() {
    }
}
