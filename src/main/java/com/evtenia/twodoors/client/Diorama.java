/*
 * Renders the actor's diorama. Everything is placed relative to the keeper position at the current
 * sky tick, and then the miniature, the two doors, a posed player model and a monitor are drawn,
 * each under its own prop transform from Finale. The monitor mesh is built once per cache key. The
 * build runs the ordinary drawing helpers while the shared baking map is non-null, so quad and
 * screenFrame store quads instead of emitting them. Later frames replay those stored quads with
 * the current pose and fade alpha. renderHeldDoor draws the same vanilla door at the model's
 * right-hand joint.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.world.Finale;
import com.evtenia.twodoors.world.Timeline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;

final class Diorama {
    private static final ResourceLocation STONE = texture("stone"), DIRT = texture("dirt"), GRASS = texture("grass_block_top");
    private static final ResourceLocation QUARTZ = texture("smooth_stone"), BLACK = texture("black_concrete"), WHITE = texture("white_concrete");
    private static final ResourceLocation RED = texture("mangrove_door_bottom"), RED_TOP = texture("mangrove_door_top");
    private static final ResourceLocation BLUE = texture("warped_door_bottom"), BLUE_TOP = texture("warped_door_top");
    private static final ResourceLocation WATER = texture("light_blue_concrete"), COAL = texture("coal_ore"), GRANITE = texture("granite");
    /**
     * Screen frames are cut from this atlas using the u0/v0/u1/v1 carried by each Timeline sample.
     */
    private static final ResourceLocation MONITOR_ATLAS = new ResourceLocation("twodoors", "textures/entity/final_monitor_atlas.png");


    /**
     * Four vertices in monitor-local space, one flat colour and one normal; a null uv makes emit
     * fall back to the full 0..1 texture corners.
     */
    private record Quad(float[][] vertices, float r, float g, float b, float nx, float ny, float nz, float[][] uv) {}

    /**
     * Cache key, then texture, then quads. Entries are added by cached and are only removed by
     * clear.
     */
    private static final Map<Integer, Map<ResourceLocation, List<Quad>>> CACHE = new HashMap<>();
    /**
     * Non-null only while a cached build runs. quad and screenFrame test it to choose between
     * recording a quad and drawing it straight away.
     */
    private static Map<ResourceLocation, List<Quad>> baking;

    // Counter for the small depth offset between stacked screen rectangles.
    private static int screenLayer;
    /**
     * Built on first use and reused for every later call and every actor until clear resets it.
     */
    private static HumanoidModel<Actor> player;

    static void clear() {
        CACHE.clear();
        Miniature.clear();
        player = null;
    }

    /**
     * Alpha at or below zero skips both building and drawing, so a mesh is first built when it is
     * first visible. Alpha is not part of the key; it is applied per vertex at emit time, so one
     * mesh serves every fade level.
     */
    private static void cached(int key, Runnable build, PoseStack pose, MultiBufferSource buffers, float alpha) {
        if (alpha <= 0F) return;
        var mesh = CACHE.get(key);
        if (mesh == null) {
            // LinkedHashMap keeps textures in first-use order, so batches replay in the same order
            // the build drew them.
            baking = new LinkedHashMap<>();
            build.run();
            mesh = baking;
            CACHE.put(key, mesh);
            // Resetting to null makes later calls to quad and screenFrame outside a build draw
            // immediately again.
            baking = null;
        }
        for (var batch : mesh.entrySet()) {
            // Each texture's batch shares one consumer from Screen.surface, while the direct path
            // in quad uses RenderType instead.
            var out = buffers.m_6299_(Screen.surface(batch.getKey()));
            for (var quad : batch.getValue()) emit(out, pose, quad, alpha);
        }
    }

    private static ResourceLocation texture(String name) {
        return new ResourceLocation("minecraft", "textures/block/" + name + ".png");
    }

    static void render(Actor actor, float partial, PoseStack pose, MultiBufferSource buffers) {
        // Negative sky ticks clamp to zero, so skyTicks -5 with partial 0.3 gives tick 0.3.
        float tick = Math.max(0, actor.getSkyTicks()) + partial;
        pose.m_85836_();
        float scale = (float) Finale.units(actor.getVisualScale());
        pose.m_85841_(scale, scale, scale);
        // The keeper offset is negated and applied after the scale, which puts the keeper at the
        // pose origin, measured in the scene's own units.
        Vec3 origin = Finale.keeper(tick).position();
        pose.m_85837_(-origin.f_82479_, -origin.f_82480_, -origin.f_82481_);
        // Each prop is placed inside its own m_85836_/m_85849_ pair, so its transform does not
        // carry into the next prop.
        pose.m_85836_();
        place(pose, Finale.prop("miniature", tick));
        // Written unqualified, Miniature resolves to the client package class; the world class of
        // the same name is spelled out in full further down.
        Miniature.render(pose, buffers);
        pose.m_85849_();
        // Both doors use the same vanilla model and differ only in their prop transform; a door
        // whose pose is not visible is skipped.
        for (String doorId : new String[]{"door_one", "door_two"}) {
            var doorPose = Finale.prop(doorId, tick);
            if (doorPose.visible()) {
                pose.m_85836_();
                place(pose, doorPose);
                vanillaDoor(pose, buffers);
                pose.m_85849_();
            }
        }
        var playerPose = Finale.prop("player", tick);
        float playerAlpha = Appearance.miniaturePlayer(tick);
        if (playerPose.visible() && playerAlpha > 0F) {
            pose.m_85836_();
            place(pose, playerPose);
            // Flip into the vanilla player model's coordinate system.
            pose.m_252781_(Axis.f_252436_.m_252977_(180F));
            pose.m_85841_(-1F, -1F, 1F);
            pose.m_85837_(0.0, -1.501, 0.0);
            // Built lazily because the model set is fetched from the Minecraft instance at first
            // use.
            if (player == null) player = new HumanoidModel<>(Minecraft.m_91087_()
                    .m_167973_().m_171103_(ModelLayers.f_171162_));
            var motion = com.evtenia.twodoors.world.Miniature.sample(tick);
            player.f_102817_ = motion.crouching();
            // Only crouching, head yaw and pitch come from the sampled motion; the three leading
            // animation arguments stay zero.
            player.m_6973_(actor, 0F, 0F, 0F, motion.headYaw(), motion.pitch());
            var skin = new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
            // A partly faded player (alpha below 1) gets a different render type from a fully
            // opaque one.
            player.m_7695_(pose, buffers.m_6299_(playerAlpha < 1F
                            ? RenderType.m_110473_(skin) : RenderType.m_110458_(skin)),
                    15728880, OverlayTexture.f_118083_,
                    1F, 1F, 1F, playerAlpha);
            pose.m_85849_();
        }
        // The sample drives both the screen content and the cache key. For example, content 1 at
        // tick 40.7 gives (int) 40.7 = 40, 40 / 3 = 13 and 13 % 12 = 1, so with frame() below zero
        // the key is 1001; other content without an atlas frame shares key 2000.
        var picture = Timeline.sample(tick);
        int image = picture.content();
        // Noise advances one frame every three ticks, cycling through 12 frames.
        int noiseFrame = image == 1 ? ((int) tick / 3) % 12 : 0;
        // Cache key: the atlas frame if there is one, otherwise one key per
        // noise frame, or a shared key for the remaining screens.
        int technicalFrame = picture.frame() >= 0 ? picture.frame()
                : image == 1 ? 1000 + noiseFrame : 2000;
        pose.m_85836_();
        place(pose, Finale.prop("monitor", tick));
        // The monitor's local transform is applied to positions, and its normal matrix is
        // multiplied into the normal part, so lighting follows the same placement.
        var monitorPose = Monitor.localTransform();
        pose.m_252931_(monitorPose);
        pose.m_85850_().m_252943_().mul(Monitor.localNormals());
        // The build lambda captures picture and noiseFrame from the first call that uses this key.
        // Its null pose and buffers are never read during the build, because quad and screenFrame
        // return after recording.
        cached(technicalFrame, () -> monitor(null, null, picture, noiseFrame),
                pose, buffers, Appearance.monitor(tick));
        pose.m_85849_();
        // This closes the outer level opened before the scale and keeper offset.
        pose.m_85849_();
    }

    /**
     * Position is applied first, then rotation by the negated yaw, then scale, so the scale never
     * stretches the position offset.
     */
    private static void place(PoseStack pose, Finale.Pose transform) {
        var position = transform.position();
        pose.m_85837_(position.f_82479_, position.f_82480_, position.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-transform.yaw()));
        var scale = transform.scale();
        pose.m_85841_((float) scale.f_82479_, (float) scale.f_82480_, (float) scale.f_82481_);
    }

    static void renderHeldDoor(Actor actor, float partial, Model model, PoseStack pose,
                               MultiBufferSource buffers) {
        // Nothing is drawn from phase 2 onward, when Giant reports no held door at this time, or
        // when Finale has no door transform.
        if (actor.getFinalScenePhase() >= 2
                || !com.evtenia.twodoors.world.Giant.holdingDoor(actor.getSkyTicks() + partial)) return;
        var door = Finale.heldDoor(actor.getSkyTicks() + partial);
        if (door == null) return;
        pose.m_85836_();
        // If the joint is not found nothing is drawn, but the closing m_85849_ still runs on both
        // branches.
        if (model.transformToJoint(pose, "mixamorig:RightHand")) {
            // Convert the door transform from source space before applying it at the hand joint.
            door = Held.fromSource(door);
            pose.m_252931_(door);
            // JOML's normal() writes the normal matrix of the door transform into a new Matrix3f,
            // which is then multiplied into the current normal matrix so shading follows the door.
            pose.m_85850_().m_252943_().mul(door.normal(new Matrix3f()));
            vanillaDoor(pose, buffers);
        }
        pose.m_85849_();
    }

    private static void vanillaDoor(PoseStack pose, MultiBufferSource buffers) {
        var renderer = Minecraft.m_91087_().m_91289_();
        var state = Blocks.f_220853_.m_49966_();
        pose.m_85836_();
        // A block spans 0..1, so shifting by -0.5 on x and z centres the door's footprint on the
        // prop origin, with its bottom at y 0.
        pose.m_85837_(-0.5, 0.0, -0.5);
        renderer.m_110912_(state, pose, buffers, 15728880, OverlayTexture.f_118083_);
        // The default state draws the lower half first; the upper half is the same state with the
        // half property set to UPPER, one unit higher.
        pose.m_252880_(0F, 1F, 0F);
        renderer.m_110912_(state.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), pose, buffers,
                15728880, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    /**
     * Only ever run as a cached build, with null pose and buffers passed through to helpers that
     * record into baking. Content 0 or 2 shows an atlas frame, 3 shows the off-screen grid, and
     * any other value shows noise.
     */
    private static void monitor(PoseStack pose, MultiBufferSource buffers, Timeline.Sample picture, int noiseFrame) {
        int image = picture.content();
        // Reset the depth offset for the screen rectangles.
        screenLayer = 0;
        // Outer casing and its side walls.
        box(pose, buffers, WHITE, -1.04, 0.59, 0.60, -0.50, 1.16, 0.98, 0.70F, 0.65F, 0.52F);
        box(pose, buffers, WHITE, -1.041, 0.615, 0.630, -1.037, 1.135, 0.95, 0.76F, 0.71F, 0.58F);
        box(pose, buffers, WHITE, -0.503, 0.615, 0.630, -0.499, 1.135, 0.95, 0.76F, 0.71F, 0.58F);
        // Each side X lies 0.001 outside its wall (-1.041 and -0.499), which keeps the painted
        // panels from sharing a plane with the wall faces.
        for (double sideX : new double[]{-1.042, -0.498}) {
            for (double[] plate : SIDE_PLATES) {
                sidePanel(pose, buffers, sideX, plate, 0.35F, 0.31F, 0.26F);
            }
            for (double[] serial : SIDE_MARKS) {
                sidePanel(pose, buffers, sideX, serial, 0.80F, 0.75F, 0.62F);
            }
        }
        // The bezel layers go from z 0.589 down to 0.580, each smaller and darker than the last,
        // stacking toward the viewer.
        box(pose, buffers, WHITE, -1.04, 0.59, 0.589, -0.50, 1.16, 0.607, 0.32F, 0.31F, 0.27F);
        box(pose, buffers, WHITE, -1.008, 0.665, 0.583, -0.535, 1.120, 0.593, 0.12F, 0.13F, 0.12F);
        box(pose, buffers, WHITE, -0.985, 0.700, 0.580, -0.560, 1.095, 0.584, 0.055F, 0.060F, 0.055F);
        box(pose, buffers, WHITE, -0.948, 0.618, 0.582, -0.686, 0.665, 0.590, 0.20F, 0.20F, 0.18F);
        // Row of coloured indicator blocks on the front.
        box(pose, buffers, WHITE, -0.783, 0.620, 0.578, -0.746, 0.663, 0.584,
                0.52F, 0.51F, 0.46F);
        box(pose, buffers, WHITE, -0.822, 0.620, 0.578, -0.785, 0.663, 0.584,
                0.82F, 0.80F, 0.71F);
        box(pose, buffers, WHITE, -0.861, 0.620, 0.578, -0.824, 0.663, 0.584,
                1.00F, 0.78F, 0.18F);
        box(pose, buffers, WHITE, -0.900, 0.620, 0.578, -0.863, 0.663, 0.584,
                0.93F, 0.20F, 0.12F);

        if (image == 0 || image == 2) {
            screenFrame(pose, buffers, picture);
        } else if (image == 3) {
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    // Colour comes from Monitor.offShade per cell of a 16 by 16 grid, with blue
                    // scaled to 96%.
                    float shade = Monitor.offShade(x, y);
                    screenRect(pose, buffers, WHITE, x / 16f, y / 16f,
                            (x + 1) / 16f, (y + 1) / 16f, shade, shade, shade * 0.96F);
                }
            }
        } else {
            // Low-resolution procedural noise. A fixed logical frame index
            // keeps every tile deterministic rather than flickering with
            // render-frame time.
            int tilesX = 18;
            int tilesY = 14;
            for (int y = 0; y < tilesY; y++) {
                for (int x = 0; x < tilesX; x++) {
                    // Addition binds tighter than ^, so the constant is XORed into the whole sum.
                    // The hash depends only on tile position and noiseFrame, so the same frame
                    // always gives the same pattern.
                    int hash = x * 1973 + y * 9277 + noiseFrame * 26699 ^ 0x68bc21eb;
                    hash = (hash ^ (hash >>> 13)) * 1274126177;
                    // The top byte maps shade onto 0.15..0.85; byte 0 gives 0.15, byte 255 gives
                    // 0.85 and byte 128 gives about 0.50.
                    float shade = 0.15F + ((hash >>> 24) & 0xFF) / 255F * 0.70F;
                    screenRect(pose, buffers, WHITE, x / (float) tilesX, y / (float) tilesY,
                            (x + 1) / (float) tilesX, (y + 1) / (float) tilesY, shade, shade, shade);
                }
            }
        }
    }

    /**
     * Each row is {minY, minZ, maxY, maxZ}, as sidePanel reads it. All eight marks lie inside the
     * casing's y and z ranges and are painted on both sides after the plates.
     */
    private static final double[][] SIDE_MARKS = {
            {0.960, 0.656, 1.003, 0.744}, {0.963, 0.790, 1.013, 0.871},
            {0.871, 0.642, 0.917, 0.710}, {0.877, 0.729, 0.925, 0.823},
            {0.779, 0.673, 0.824, 0.742}, {0.779, 0.776, 0.831, 0.865},
            {0.686, 0.660, 0.736, 0.774}, {0.687, 0.821, 0.738, 0.874}};

    /**
     * Same layout as SIDE_MARKS; these four darker plates are drawn first on each side.
     */
    private static final double[][] SIDE_PLATES = {
            {1.063, 0.633, 1.106, 0.663}, {1.067, 0.910, 1.111, 0.939},
            {0.639, 0.633, 0.684, 0.659}, {0.644, 0.894, 0.694, 0.933}};

    private static void sidePanel(PoseStack pose, MultiBufferSource buffers,
                                  double x, double[] bounds, float r, float g, float b) {
        float sx = (float) x;
        float minY = (float) bounds[0];
        float minZ = (float) bounds[1];
        float maxY = (float) bounds[2];
        float maxZ = (float) bounds[3];
        // Only the left wall (x -1.042) is below -1.0. It gets a -X normal and reversed vertex
        // order, so both sides wind outward.
        boolean negative = x < -1.0;
        // Orient every painted side plate toward the outward +X/-X normal.
        float[][] vertices = negative
                ? new float[][]{
                {sx, minY, maxZ}, {sx, maxY, maxZ}, {sx, maxY, minZ}, {sx, minY, minZ}}
                : new float[][]{
                {sx, minY, minZ}, {sx, maxY, minZ}, {sx, maxY, maxZ}, {sx, minY, maxZ}};
        // The colour passes through Monitor.casingColor, as it does in box; screenRect and
        // screenFrame do not apply it.
        quad(pose, buffers, WHITE, vertices,
                Monitor.casingColor(r), Monitor.casingColor(g), Monitor.casingColor(b),
                negative ? -1F : 1F, 0F, 0F);
    }

    private static void screenFrame(PoseStack pose, MultiBufferSource buffers,
                                    Timeline.Sample picture) {
        // One white quad covers the screen rectangle at z 0.578 with atlas UVs and takes no
        // screenLayer offset. During a build it is recorded under the atlas texture; otherwise it
        // is drawn directly at full alpha.
        var texture = MONITOR_ATLAS;
        float[][] uv = Monitor.uv(picture.u0(), picture.v0(), picture.u1(), picture.v1());
        Quad quad = new Quad(new float[][]{
                {-0.978F, 0.708F, 0.578F}, {-0.978F, 1.088F, 0.578F},
                {-0.567F, 1.088F, 0.578F}, {-0.567F, 0.708F, 0.578F}},
                1F, 1F, 1F, 0F, 0F, -1F, uv);
        if (baking != null) {
            baking.computeIfAbsent(texture, ignored -> new ArrayList<>()).add(quad);
        } else {
            var raw = buffers.m_6299_(RenderType.m_110458_(texture));
            emit(raw, pose, quad);
        }
    }

    private static void screenRect(PoseStack pose, MultiBufferSource buffers,
                                   ResourceLocation texture, float minU, float minV,
                                   float maxU, float maxV, float r, float g, float b) {
        // Fractions 0..1 map linearly onto the screen area; tile x 0 of 16 spans x -0.978 to
        // -0.978 + 0.0625 * 0.411, about -0.952.
        float x0 = -0.978F;
        float x1 = -0.567F;
        float y0 = 0.708F;
        float y1 = 1.088F;
        // Each rectangle sits 0.000002 nearer the viewer than the one before. The 256th cell of
        // the off-screen grid lands at 0.578 - 255 * 0.000002 = 0.57749.
        float z = 0.578F - screenLayer++ * 0.000002F;
        // Use the same front normal as the monitor quads.
        quad(pose, buffers, texture, new float[][]{
                {x0 + minU * (x1 - x0), y0 + minV * (y1 - y0), z},
                {x0 + minU * (x1 - x0), y0 + maxV * (y1 - y0), z},
                {x0 + maxU * (x1 - x0), y0 + maxV * (y1 - y0), z},
                {x0 + maxU * (x1 - x0), y0 + minV * (y1 - y0), z}},
                r, g, b, 0F, 0F, -1F);
    }

    /**
     * Draws six faces, each with its outward axis normal. Vertex order runs bottom, top, top,
     * bottom, so the default uv maps the full texture onto each face.
     */
    private static void box(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                            double x0, double y0, double z0, double x1, double y1, double z1,
                            float red, float green, float blue) {
        red = Monitor.casingColor(red);
        green = Monitor.casingColor(green);
        blue = Monitor.casingColor(blue);
        float minX = (float) x0;
        float minY = (float) y0;
        float minZ = (float) z0;
        float maxX = (float) x1;
        float maxY = (float) y1;
        float maxZ = (float) z1;
        quad(pose, buffers, texture, new float[][]{
                {minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {maxX, minY, minZ}},
                red, green, blue, 0F, 0F, -1F);
        quad(pose, buffers, texture, new float[][]{
                {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}, {minX, minY, maxZ}},
                red, green, blue, 0F, 0F, 1F);
        quad(pose, buffers, texture, new float[][]{
                {minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}, {minX, minY, minZ}},
                red, green, blue, -1F, 0F, 0F);
        quad(pose, buffers, texture, new float[][]{
                {maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {maxX, minY, maxZ}},
                red, green, blue, 1F, 0F, 0F);
        quad(pose, buffers, texture, new float[][]{
                {minX, maxY, minZ}, {minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}},
                red, green, blue, 0F, 1F, 0F);
        quad(pose, buffers, texture, new float[][]{
                {minX, minY, maxZ}, {minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}},
                red, green, blue, 0F, -1F, 0F);
    }

    /**
     * Records the quad under its texture during a build; otherwise it emits it at once at full
     * alpha.
     */
    private static void quad(PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                             float[][] vertices, float r, float g, float b, float nx, float ny, float nz) {
        var quad = new Quad(vertices, r, g, b, nx, ny, nz, null);
        if (baking != null) {
            baking.computeIfAbsent(texture, ignored -> new ArrayList<>()).add(quad);
            return;
        }
        var raw = buffers.m_6299_(RenderType.m_110458_(texture));
        emit(raw, pose, quad);
    }

    private static void emit(VertexConsumer out, PoseStack pose, Quad quad) {
        emit(out, pose, quad, 1F);
    }

    /**
     * Positions and normals are transformed by the pose current at emit time, which lets quads
     * baked in local space be replayed under any placement. With no uv, vertices 0 to 3 get (0,1),
     * (0,0), (1,0) and (1,1).
     */
    private static void emit(VertexConsumer out, PoseStack pose, Quad quad, float alpha) {
        float[][] vertices = quad.vertices;
        for (int i = 0; i < 4; i++) {
            out.m_252986_(pose.m_85850_().m_252922_(), vertices[i][0], vertices[i][1], vertices[i][2])
                    .m_85950_(quad.r, quad.g, quad.b, alpha)
                    .m_7421_(quad.uv == null ? i < 2 ? 0 : 1 : quad.uv[i][0],
                            quad.uv == null ? i == 0 || i == 3 ? 1 : 0 : quad.uv[i][1])
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(15728880)
                    .m_252939_(pose.m_85850_().m_252943_(), quad.nx, quad.ny, quad.nz)
                    .m_5752_();
        }
    }

    /**
     * Only static members are used, and the private constructor blocks instances.
     */
    private Diorama() {}
}
