/*
 * Draws every Actor through a single renderer that picks a body yaw, stack transforms, an
 * animation clip and a clip time from the actor's slot name, dimension and script tick counters. A
 * loaded JSON model is tried first; if none draws, a chain of dedicated renderers is asked in
 * turn, and a vanilla humanoid, horse or canine model textured with the slot's skin is the final
 * fallback. Visibility is decided separately, in m_5523_ and visibleInView, with scanPass letting
 * surfaceForScan draw actors that are otherwise hidden. Static counters are only updated when the
 * twodoors.motionQa system property is set.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.evtenia.twodoors.engine.core.portal.Mirror;
import com.evtenia.twodoors.engine.core.render.context_management.Rendering;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.world.Arena;
import com.evtenia.twodoors.world.Bean;
import com.evtenia.twodoors.world.Breach;
import com.evtenia.twodoors.world.Carnival;
import com.evtenia.twodoors.world.Cast;
import com.evtenia.twodoors.world.Cave;
import com.evtenia.twodoors.world.Clown;
import com.evtenia.twodoors.world.Darkness;
import com.evtenia.twodoors.world.Dog;
import com.evtenia.twodoors.world.Dragon;
import com.evtenia.twodoors.world.Escape;
import com.evtenia.twodoors.world.Flesh;
import com.evtenia.twodoors.world.Forest;
import com.evtenia.twodoors.world.Green;
import com.evtenia.twodoors.world.Heads;
import com.evtenia.twodoors.world.Monster;
import com.evtenia.twodoors.world.Motion;
import com.evtenia.twodoors.world.Outro;
import com.evtenia.twodoors.world.Pursuit;
import com.evtenia.twodoors.world.Red;
import com.evtenia.twodoors.world.Rescue;
import com.evtenia.twodoors.world.Stage;
import com.evtenia.twodoors.world.Stairway;
import com.evtenia.twodoors.world.Watcher;
import com.evtenia.twodoors.world.Window;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * One instance is shared by all Actors, so the fields below hold state across every entity and
 * frame, not per actor.
 */
public final class Scene extends EntityRenderer<Actor> {
    private final HumanoidModel<Actor> humanoid;
    private final Animal horse = new Animal(true);
    private final Animal canine = new Animal(false);
    /**
     * Model locations whose rendering has already thrown; Set.add returns false for a repeat, so
     * each broken model is logged once, not every frame.
     */
    private final Set<net.minecraft.resources.ResourceLocation> failures = new HashSet<>();
    /**
     * True only while surfaceForScan runs; it is the one way a Threat actor gets past the early
     * return in m_7392_.
     */
    private boolean scanPass;
    /**
     * Stays -1 until a Celestial actor is drawn with the motionQa property on; it then holds that
     * actor's last drawn skyTicks.
     */
    static int celestialRenderedFrame = -1;
    /**
     * Carnival draws counted outside a Mirror portal pass; only incremented under motionQa.
     */
    static long carnivalDirectDraws;
    /**
     * Carnival draws counted while a Mirror portal is being rendered; only incremented under
     * motionQa.
     */
    static long carnivalReflectionDraws;

    public Scene(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.45F;
        // The proxy humanoid is baked once from the context's model set and reused for every actor
        // that falls back to it.
        humanoid = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_));
    }

    // Renders the actor even when it would normally be hidden from the player, at full brightness.
    void surfaceForScan(Actor entity, MultiBufferSource collector) {
        // The old value is saved and restored in finally, so a nested call or an exception thrown
        // mid-draw cannot leave scanPass stuck true.
        boolean previous = scanPass;
        scanPass = true;
        try {
            // A fresh PoseStack is used, so the actor is drawn at the origin of whatever space the
            // caller's buffers expect, not at its world position.
            m_7392_(entity, entity.m_146908_(), 1.0F, new PoseStack(), collector, 15728880);
        } finally {
            scanPass = previous;
        }
    }

    // Before landing, the carnival actor only shows up inside mirror reflections.
    static boolean visibleInView(Actor entity) {
        // 389 matches the landing frame used in the Carnival branch of m_7392_. Example: a
        // carnival actor at skyTicks 200 is hidden in direct view but returns true while a Mirror
        // portal is rendering; at 389 or later it is visible everywhere. Every non-carnival actor
        // passes this check.
        return !Carnival.isActor(entity) || entity.getSkyTicks() >= 389
                || Rendering.isRendering() && Rendering.getRenderingPortal() instanceof Mirror;
    }

    @Override
    public boolean m_5523_(Actor entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // Threat actors always fail this test, so they are never drawn in a normal pass.
        if (Threat.matches(entity)) {
            return false;
        }
        // Chase actors skip visibleInView and the inherited check; they are tested against the
        // frustum with a box grown by 5 in every direction, so a large animated model is not
        // culled just because its small hitbox is off screen.
        if (Forest.isChaseActor(entity)) {
            return entity.m_6000_(cameraX, cameraY, cameraZ)
                    && frustum.m_113029_(entity.m_20191_().m_82400_(5.0D));
        }
        return visibleInView(entity) && super.m_5523_(entity, frustum, cameraX, cameraY, cameraZ);
    }

    @Override
    public void m_7392_(Actor entity, float entityYaw, float partialTick, PoseStack stack,
                       MultiBufferSource buffers, int light) {
        // The order of these early exits matters; a Wrong mark returns before the Red, Threat and
        // horse checks are reached.
        if (entity.m_20145_() || !visibleInView(entity)) {
            return;
        }
        if (com.evtenia.twodoors.world.Wrong.isMark(entity)) {
            // The last argument is true only when skyTicks is exactly 1.
            Wrong.render(stack, buffers, light, entity.getSkyTicks() == 1);
            return;
        }
        if (Red.isFace(entity) && entity.getSkyTicks() < 0) {
            return;
        }
        // Mirrors the Threat culling in m_5523_; only surfaceForScan sets scanPass and gets past
        // this.
        if (!scanPass && Threat.matches(entity)) {
            return;
        }
        // The horse slot can be hidden by its own flag even when every other visibility check
        // passes.
        if (entity.getSlot().equals("anatomical_horse") && !entity.getHorseVisible()) {
            return;
        }
        ResourceManager manager = Minecraft.m_91087_().m_91098_();
        // The slot is looked up on every frame; it supplies the model, proxy kind and texture used
        // below.
        Slots.Slot slot = Slots.get(manager, entity.getSlot());
        boolean court = com.evtenia.twodoors.world.Tennis.hasSharedClock(entity);
        // The court clock is computed once and reused for both the court offset and the villager's
        // jump phase, so position and pose stay in step.
        double courtClock = court ? com.evtenia.twodoors.world.Tennis.visualClock(entity, partialTick) : 0.0D;
        // Body yaw starts as the interpolated body rotation; the overrides below run in order and
        // the last one that matches wins. For example, a white_giant in a final phase always ends
        // with the interpolated yaw set further down, whatever matched here.
        float body = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        if (entity.getSlot().equals("tall_villager")
                && entity.m_9236_().m_46472_().equals(Stage.EASTERN_TOWN.dimension())) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        if (Arena.isActor(entity)) {
            body = entity.getFreakityTicks() >= 0
                    ? Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_()) : entity.m_146908_();
        }
        if (Darkness.isActor(entity)) {
            // Darkness and Cave actors are pinned to a yaw of 0, so they face one fixed direction
            // whatever their entity yaw; Cave adds its own rotation later.
            body = 0.0F;
        }
        if (Cave.isActor(entity)) {
            body = 0.0F;
        }
        if (Bean.isBean(entity)) {
            // Beans always face 180 degrees; the Bean branch then tips the model over on its back.
            body = 180.0F;
        }
        if (com.evtenia.twodoors.world.Freakity.isFreakity(entity.getSlot())) {
            body = com.evtenia.twodoors.world.Freakity.yaw(entity.getFreakityTicks() + partialTick);
        }
        if (com.evtenia.twodoors.world.House.isActor(entity) || Carnival.isActor(entity)) {
            body = entity.m_146908_();
        }
        if (Forest.isChaseActor(entity)) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        if (Cast.isShadow(entity)) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        if (Monster.stationary(entity)) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        if (Dog.isDog(entity) && Breach.active(entity)) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        if (Stairway.isGuardian(entity) && Stairway.scripted(entity.getSkyTicks())) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        if (entity.getSlot().equals("purple_creature")
                && entity.m_9236_().m_46472_().equals(Stage.END_ISLAND.dimension())) {
            // The End dragon's facing comes from its scripted pose at the same tick used for its
            // tint and clip below.
            body = Dragon.pose(entity.getSkyTicks() + partialTick).yaw();
        }
        if (Outro.isKeeper(entity)) {
            // The keeper timeline is offset by 1600 ticks; the same offset appears in the Outro
            // branch and in m_7860_, so yaw, pose and render offset all read one clock.
            body = Escape.keeper(1600 + entity.getSkyTicks() + partialTick).yaw();
        }
        if (com.evtenia.twodoors.world.Smile.isFace(entity) || Watcher.isWatcher(entity) || Clown.isStationary(entity)
                || Heads.isHead(entity) || Flesh.isFeature(entity) || Window.isFace(entity)) {
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        boolean greenScene = entity.getSlot().equals("green_skeleton_baby")
                && entity.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension());
        if (greenScene && entity.getFreakityTicks() >= 0) {
            // Only once the growth script has started (freakity ticks at or above 0); before that
            // the earlier yaw stays.
            body = Green.baby(entity.getFreakityTicks() + partialTick).yaw();
        }
        // The head yaw is taken relative to the final body yaw, so any override above also changes
        // how far the model head appears turned.
        float head = Mth.m_14177_(Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_) - body);
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        // Celestial actors use a fixed scale; all others are held between 0.15 and 16, so a visual
        // scale of 20 draws at 16 and 0.1 draws at 0.15.
        float scale = com.evtenia.twodoors.world.Celestial.isActor(entity) ? com.evtenia.twodoors.world.Celestial.SCALE
                : Mth.m_14036_(entity.getVisualScale(), 0.15F, 16.0F);
        // -1 means no final scene; 0 and above forces full-brightness light and later picks the
        // keeper branch, the fallback leg poses and the Diorama.
        int finalPhase = entity.getSlot().equals("white_giant") ? entity.getFinalScenePhase() : -1;
        if (finalPhase >= 0) {
            light = 15728880;
            body = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        }
        // Every path below pops this push before it returns: court ball, Freakity, clown stack and
        // the normal end.
        stack.m_85836_();
        if (court) {
            // The stack is moved by the gap between the court position and the interpolated entity
            // position, so the model is drawn where the court clock puts it rather than where the
            // entity is. This happens before the rotation, so the gap is in world axes.
            Vec3 position = com.evtenia.twodoors.world.Tennis.visualPosition(entity, courtClock);
            stack.m_85837_(position.f_82479_ - Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                    position.f_82480_ - Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                    position.f_82481_ - Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        }
        // Rotation then scale: every translation after this is in rotated, scaled model units,
        // which is why several offsets below are divided by scale to keep a fixed world distance.
        stack.m_252781_(Axis.f_252436_.m_252977_(-body));
        stack.m_85841_(scale, scale, scale);
        if (Cave.isActor(entity)) {
            stack.m_252781_(Cave.rotation(entity.getSkyTicks() + partialTick));
            // Cave rotation and floor offset are applied after scaling, so the floor offset is
            // scaled with the model.
            stack.m_252880_(0.0F, Cave.FLOOR_OFFSET, 0.0F);
        }
        if (Flesh.isFeature(entity)) {
            stack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        }
        if (Heads.isHead(entity) && entity.getSlot().equals("yellow_head")
                && entity.m_20186_() < 66.0) {
            // Only the yellow head, and only below height 66, is tilted 23 degrees.
            stack.m_252781_(Axis.f_252403_.m_252977_(-23.0F));
        }
        if (Clown.isHead(entity)) {
            stack.m_252781_(Axis.f_252529_.m_252961_(Clown.headPitch(entity.getSkyTicks() + partialTick)));
        }
        if (Red.isFace(entity)) {
            // A non-uniform stretch: about 1.37 on X, unchanged on Y and about 0.21 on Z.
            stack.m_85841_(130.0F / 95.0F, 1.0F, 40.0F / 190.0F);
            // Light is sampled at height 66 above or below the actor instead of at its own block.
            light = LevelRenderer.m_109541_(entity.m_9236_(),
                    BlockPos.m_274561_(entity.m_20185_(), 66.0, entity.m_20189_()));
        }
        if (Window.isFace(entity)) {
            // Dividing by scale cancels the scale already on the stack, so the shift covers
            // MODEL_OFFSET in world units; at scale 2, an offset of 1 becomes 0.5 model units.
            Vec3 local = Window.MODEL_OFFSET.m_82524_((float) Math.toRadians(body)).m_82490_(1.0F / scale);
            stack.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
            // Light is sampled where the face is actually drawn, at the entity position plus
            // MODEL_OFFSET, not at the entity itself.
            light = LevelRenderer.m_109541_(entity.m_9236_(),
                    BlockPos.m_274446_(entity.m_20182_().m_82549_(Window.MODEL_OFFSET)));
        }
        if (entity.getSlot().equals("court_ball")) {
            // The court ball returns without the inherited render call.
            Ball.render(stack, buffers, entity);
            stack.m_85849_();
            return;
        }
        if (entity.getSlot().equals("stop_clown")) {
            // This squash stays on the stack for whichever branch later draws the stop clown,
            // model or fallback.
            stack.m_85841_(0.75F, 0.25F, 1.0F);
        }
        if (com.evtenia.twodoors.world.Freakity.isFreakity(entity.getSlot())) {
            Freakity.render(entity, partialTick, stack, buffers, light);
            // The stack is popped before the inherited render call, so that call sees the caller's
            // original transform.
            stack.m_85849_();
            super.m_7392_(entity, entityYaw, partialTick, stack, buffers, light);
            return;
        }
        if (Clown.isStack(entity)) {
            // The clown stack also returns without the inherited render call.
            Stack.render(stack, buffers, light);
            stack.m_85849_();
            return;
        }
        // Set only after a model branch finishes; an exception leaves it false, so the fallback
        // chain below still draws something.
        boolean drawn = false;
        // The presence check is on the slot's own model, even for Window faces, which then load a
        // fixed model instead.
        if (slot.model() != null && manager.m_213713_(slot.model()).isPresent()) {
            try {
                Model model = Model.load(manager,
                        Window.isFace(entity) ? com.evtenia.twodoors.Doors.id("model_data/window_face.json")
                                : slot.model());
                // Branches are tested top to bottom and the first match wins, so an actor matched
                // by an earlier test never reaches a later branch.
                if (Monster.isActor(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), Monster.clip(entity), Monster.clipTime(entity, partialTick));
                } else if (Cast.isShadow(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "idle", 0.0F);
                } else if (Watcher.isWatcher(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "idle", entity.f_19797_ + partialTick);
                } else if (Cave.isActor(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_pink_cave",
                            Math.max(0, entity.getSkyTicks()) + partialTick);
                } else if (Darkness.isActor(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), Darkness.clip(entity),
                            Math.max(0, entity.getFreakityTicks()) + partialTick);
                } else if (Clown.isHall(entity) || Clown.isLobby(entity)) {
                    boolean lobby = Clown.isLobby(entity);
                    // Hall clowns with negative skyTicks loop a wait clip every 99 ticks; lobby
                    // clowns never use the wait clip.
                    boolean waiting = !lobby && entity.getSkyTicks() < 0;
                    String clip = lobby ? "story_clown_lobby"
                            : waiting ? "story_clown_wait" : "story_clown_hall";
                    float time = lobby ? Math.max(0, entity.getSkyTicks()) + partialTick
                            : waiting ? (entity.f_19797_ + partialTick) % 99.0F
                            : Clown.hallFrame(entity.getSkyTicks() + partialTick);
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), clip, time);
                } else if (Clown.isHead(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "idle",
                            Math.max(0, entity.getSkyTicks()) + partialTick);
                } else if (Dog.isDog(entity)) {
                    int age = entity.getSkyTicks();
                    // Reveal for the first 40 ticks, then swipe while m_21324_ is positive, then
                    // running above a walk speed of 0.03, otherwise idle.
                    String clip = age < 40 ? "story_dog_reveal"
                            : entity.m_21324_(partialTick) > 0.0F ? "story_dog_swipe"
                            : entity.f_267362_.m_267711_(partialTick) > 0.03F
                            ? "story_dog_running" : "story_dog_idle";
                    float time = clip.equals("story_dog_reveal") ? Math.max(0, age) + partialTick
                            : clip.equals("story_dog_swipe")
                            ? entity.m_21324_(partialTick) * 12.0F
                            : entity.f_19797_ + partialTick;
                    // A breach replaces the normal choice: breach clip for breach ticks below 80,
                    // swipe or idle from 80 to 99, then from 100 the breach clip again at
                    // Breach.retreatFrame.
                    if (Breach.active(entity)) {
                        int breach = entity.getFreakityTicks();
                        clip = breach < 80 ? "story_dog_breach"
                                : entity.m_21324_(partialTick) > 0.0F ? "story_dog_swipe" : "story_dog_idle";
                        time = clip.equals("story_dog_breach") ? breach + partialTick
                                : clip.equals("story_dog_swipe")
                                ? entity.m_21324_(partialTick) * 12.0F
                                : entity.f_19797_ + partialTick;
                        if (breach >= 100) {
                            clip = "story_dog_breach";
                            time = Breach.retreatFrame(breach + partialTick);
                        }
                    }
                    // Only idle and running loop; idle at 237 ticks plays frame 37, and running
                    // wraps every 14. Breach, reveal and swipe times are not wrapped.
                    if (clip.equals("story_dog_idle")) {
                        time %= 100.0F;
                    } else if (clip.equals("story_dog_running")) {
                        time %= 14.0F;
                    }
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), clip, time);
                } else if (entity.getSlot().equals("anatomical_horse")) {
                    // The horse's clip name and clip ticks come from the entity itself, not from
                    // the script counters.
                    String clip = entity.getHorseAnimationName();
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick,
                            entity.f_267362_.m_267590_(partialTick), entity.f_267362_.m_267711_(partialTick),
                            head, pitch, entity.m_19879_(), clip,
                            entity.getHorseAnimationTicks() + partialTick);
                } else if (entity.getSlot().equals("tall_villager")
                        && entity.m_9236_().m_46472_().equals(Stage.EASTERN_TOWN.dimension())
                        && !com.evtenia.twodoors.world.Tennis.hunting(entity)) {
                    // On court the phase comes from the shared clock and this villager's side; off
                    // court it is skyTicks plus the partial tick.
                    float phase = court
                            ? (float) com.evtenia.twodoors.world.Tennis.playerPhase(courtClock,
                                    com.evtenia.twodoors.world.Tennis.side(entity))
                            : entity.getSkyTicks() + partialTick;
                    boolean jumping = com.evtenia.twodoors.world.Tennis.jumping(phase);
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), jumping ? "jump" : "running",
                            jumping ? phase : entity.f_19797_ + partialTick);
                    // Drawn with the same model and stack, after the body, using the same phase.
                    Tennis.render(model, stack, buffers, light, entity, phase);
                } else if (Red.isFace(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_red_peek",
                            Math.max(0, entity.getSkyTicks()) + partialTick);
                } else if (Window.isFace(entity)) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_window", entity.f_19797_ + partialTick);
                } else if (Outro.isKeeper(entity)) {
                    // The floor offset is applied after scaling, so it is in model units.
                    stack.m_252880_(0.0F, Escape.KEEPER_FLOOR, 0.0F);
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_keeper_strike",
                            Escape.keeperFrame(1600 + entity.getSkyTicks() + partialTick));
                } else if (finalPhase >= 0) {
                    float time = Math.max(0, entity.getSkyTicks()) + partialTick;
                    // A very small downward shift applied in scaled model units.
                    stack.m_85837_(0.0D, -0.0025664998254876377D, 0.0D);
                    // Example: at time 1000 the work clip holds at its 999 cap; at time 1400 the
                    // capture clip plays at frame 49, capped at 358.
                    String clip = time < 1351.0F ? "story_keeper_work" : "story_keeper_capture";
                    // Every layer the model asks for is redirected to the Keeper surface, whatever
                    // layer was requested.
                    MultiBufferSource keeperBuffers = layer -> buffers.m_6299_(Keeper.surface());
                    model.renderAnimatedTinted(stack, keeperBuffers, light, entity.m_19879_(), clip,
                            time < 1351.0F
                                    ? Math.min(999.0F, time)
                                    : Math.min(358.0F, time - 1351.0F),
                            1.0F, 1.0F, 1.0F, Appearance.keeper(time));
                    // The held door is drawn with the same model and stack, right after the
                    // keeper.
                    Diorama.renderHeldDoor(entity, partialTick, model, stack, buffers);
                } else if (entity.getSlot().equals("humanoide_blanco")
                        && entity.m_9236_().m_46472_().equals(Stage.SKY_CITY.dimension())) {
                    int ticks = entity.getSkyTicks();
                    // Negative ticks wait at frame 0, ticks 0 to 40 play the strike at ticks plus
                    // partial, then punch, running or idle.
                    String clip = ticks < 0 ? "story_sky_wait"
                            : ticks <= 40 ? "story_sky_strike"
                            : entity.m_21324_(partialTick) > 0.0F ? "punch"
                            : entity.f_267362_.m_267711_(partialTick) > 0.03F ? "running" : "idle";
                    if (ticks <= 40) {
                        // Only during the strike; divided by scale so the pose offset stays in
                        // world units.
                        stack.m_85837_(0.0D, Stairway.poseYOffset(ticks) / scale, 0.0D);
                    }
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), clip,
                            ticks < 0 ? 0.0F
                                    : ticks <= 40 ? ticks + partialTick
                                    : entity.m_21324_(partialTick) > 0.0F
                                    ? entity.m_21324_(partialTick) * 20.0F
                                    : entity.f_19797_ + partialTick);
                } else if (Forest.isChaseActor(entity)) {
                    float frame = entity.getSkyTicks() < 0
                            ? Pursuit.firstFrame(entity.getSlot()) : entity.getSkyTicks() + partialTick;
                    Pursuit.Pose pose = Pursuit.pose(entity.getSlot(), frame);
                    // The pose rotation is pushed before drawing, so it turns the whole model.
                    stack.m_252781_(pose.rotation());
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_" + entity.getSlot(), frame);
                } else if (entity.getSlot().startsWith("forest_") && entity.getSkyTicks() < 480) {
                    // Maps the slot to a clip index; any other forest_ name uses index 4.
                    int actor = switch (entity.getSlot()) {
                        case "forest_grass" -> 0;
                        case "forest_wood" -> 1;
                        case "forest_stone" -> 2;
                        case "forest_grass_second" -> 3;
                        default -> 4;
                    };
                    if (actor == 0 || actor == 3) {
                        // The two grass actors are tipped 88 degrees about X.
                        stack.m_252781_(Axis.f_252529_.m_252977_(-88.0F));
                    }
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_forest_" + actor, 0.0F);
                } else if (entity.getSlot().equals("green_skeleton_baby")
                        && entity.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension())) {
                    int ticks = entity.getFreakityTicks();
                    // Roll then pitch from the growth pose, only once growth has begun.
                    if (ticks >= 0) {
                        Green.Pose motion = Green.baby(ticks + partialTick);
                        stack.m_252781_(Axis.f_252403_.m_252961_(motion.roll()));
                        stack.m_252781_(Axis.f_252529_.m_252961_(motion.pitch()));
                    }
                    // Walking is only possible before growth starts; otherwise the small clip
                    // loops every 300 ticks.
                    boolean walking = ticks < 0 && entity.f_267362_.m_267711_(partialTick) > 0.03F;
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(),
                            ticks >= 0 ? "story_green_growth"
                                    : walking ? "walking_very_simple" : "story_green_small",
                            ticks >= 0 ? Math.min(422.0F, ticks + partialTick)
                                    : walking ? entity.f_267362_.m_267590_(partialTick) * 8.0F
                                    : (entity.f_19797_ + partialTick) % 300.0F);
                } else if (entity.getSlot().equals("stop_clown") && entity.isStopSignal()) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_stop",
                            Math.min(107.0F, entity.getSkyTicks() + partialTick));
                } else if (entity.getSlot().equals("green_skeleton_baby")) {
                    boolean moving = entity.f_267362_.m_267711_(partialTick) > 0.03F;
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick,
                            entity.f_267362_.m_267590_(partialTick), entity.f_267362_.m_267711_(partialTick),
                            head, pitch, entity.m_19879_(), moving ? "walking_very_simple" : "story_house_baby",
                            moving ? entity.f_267362_.m_267590_(partialTick) * 8.0F : 0.0F);
                } else if (entity.getSlot().equals("purple_creature")
                        && entity.m_9236_().m_46472_().equals(Stage.END_ISLAND.dimension())) {
                    // Light is sampled at 7 blocks above the dragon, and never below height 71.
                    light = LevelRenderer.m_109541_(entity.m_9236_(),
                            BlockPos.m_274561_(entity.m_20185_(), Math.max(71.0,
                                    entity.m_20186_() + 7.0), entity.m_20189_()));
                    float ticks = Math.max(0.0F, entity.getSkyTicks() + partialTick);
                    Dragon.Pose pose = Dragon.pose(ticks);
                    // The tint channels come from the same pose that sets the dragon's yaw.
                    model.renderAnimatedTinted(stack, buffers, light, entity.m_19879_(), "story_end_dragon", ticks,
                            pose.red(), pose.green(), pose.blue(), pose.alpha());
                } else if (com.evtenia.twodoors.world.Celestial.isActor(entity)) {
                    if (Boolean.getBoolean("twodoors.motionQa")) {
                        // Records the frame the Celestial was last drawn at, for the motionQa
                        // property only.
                        celestialRenderedFrame = entity.getSkyTicks();
                    }
                    stack.m_252880_(0.0F, com.evtenia.twodoors.world.Celestial.FLOOR_OFFSET, 0.0F);
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_celestial",
                            Math.min(com.evtenia.twodoors.world.Celestial.END,
                                    Math.max(0, entity.getSkyTicks()) + partialTick));
                } else if (entity.getSlot().equals("humanoide_casa")) {
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "story_attendant",
                            (entity.f_19797_ + partialTick) % 200.0F);
                } else if (entity.getSlot().equals("black_suit_man")) {
                    float time = Math.min(148.0F, Math.max(0, entity.getSkyTicks()) + partialTick);
                    // The suit clip plays up to 148 ticks and then holds; after that the actor
                    // uses punch, running or idle.
                    boolean finished = entity.getSkyTicks() >= 148;
                    boolean moving = finished && entity.f_267362_.m_267711_(partialTick) > 0.03F;
                    String clip = !finished ? "story_suit"
                            : entity.f_20911_ ? "punch" : moving ? "running" : "idle";
                    float clipTime = !finished ? time
                            : entity.f_20911_ ? entity.m_21324_(partialTick) * 16.0F
                            : moving ? entity.f_267362_.m_267590_(partialTick) * 5.0F
                            : entity.f_19797_ + partialTick;
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick,
                            entity.f_267362_.m_267590_(partialTick), entity.f_267362_.m_267711_(partialTick),
                            finished ? head : 0.0F, finished ? pitch : 0.0F, entity.m_19879_(), clip, clipTime);
                } else if (Carnival.isActor(entity)) {
                    if (Boolean.getBoolean("twodoors.motionQa")) {
                        // Uses the same Mirror test as visibleInView to split reflection draws
                        // from direct draws.
                        if (Rendering.isRendering() && Rendering.getRenderingPortal() instanceof Mirror) {
                            carnivalReflectionDraws++;
                        } else {
                            carnivalDirectDraws++;
                        }
                    }
                    int age = entity.getSkyTicks();
                    float time = Math.max(0, age) + partialTick;
                    // Scripted until age 430; that covers reveal, mirror and landing, after which
                    // the actor just runs.
                    boolean scripted = age < 430;
                    if (scripted) {
                        // Divided by scale so the drop is 1.4375 world units before the Motion
                        // transform rotates and rescales the stack.
                        stack.m_85837_(0.0D, -1.4375D / scale, 0.0D);
                    }
                    Motion.Pose transform = Motion.fair(time);
                    stack.m_252781_(transform.rotation());
                    stack.m_85841_((float) transform.scale().f_82479_, (float) transform.scale().f_82480_,
                            (float) transform.scale().f_82481_);
                    if (scripted) {
                        stack.m_85837_(0.0D, -0.004375D, 0.0D);
                    }
                    int landing = 389;
                    // Example: time 300 plays story_mirror at frame 70, time 400 plays the landing
                    // at frame 11, and negative age holds frame 0.
                    String clip = !scripted ? "running"
                            : time < 230.0F ? "story_mirror_reveal"
                            : time < landing ? "story_mirror" : "story_mirror_landing";
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), clip,
                            !scripted ? entity.f_267362_.m_267590_(partialTick) * 8.0F
                                    : age < 0 ? 0.0F
                                    : time < 230.0F ? time
                                    : time < landing ? time - 230.0F
                                    : time - landing);
                } else if (entity.getSlot().equals("cono_helado")) {
                    // Behavior 3 marks a chase. Ice's own chase animation is checked first, then
                    // the plain running clip, then a guard clip for any cone that is not the first
                    // and has a guard index of 0 or more.
                    boolean chasing = entity.getBehavior() == 3;
                    boolean first = Rescue.firstCone(entity);
                    boolean nativeChase = com.evtenia.twodoors.world.Ice.animated(entity);
                    String clip = nativeChase ? "story_ice_chase_" + entity.getIceGuard()
                            : chasing ? "running"
                            : !first && entity.getIceGuard() >= 0
                            ? "story_ice_guard_" + entity.getIceGuard() : "story_cone";
                    // Clip times are capped: 399 for the native chase, 599 for the first cone and
                    // 187 for the others.
                    float time = nativeChase
                            ? Math.min(399.0F, com.evtenia.twodoors.world.Ice.frame(entity) + partialTick)
                            : chasing ? entity.f_267362_.m_267590_(partialTick) * 8.0F
                            : Math.min(first ? 599.0F : 187.0F,
                            Math.max(0, entity.getSkyTicks()) + partialTick);
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), clip, time);
                } else if (Bean.isBean(entity)) {
                    // The bean is lifted and laid back 90 degrees, then shown on a fixed idle
                    // frame.
                    stack.m_252880_(0.0F, 0.3441F, 0.0F);
                    stack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick, 0.0F, 0.0F,
                            0.0F, 0.0F, entity.m_19879_(), "idle", 0.0F);
                } else if (model.hasAnimations()) {
                    // Generic animated models: swipe while m_21324_ is positive (time scaled by
                    // 24), sprinting or running above walk speed 0.03 depending on behavior 3,
                    // otherwise idle on age.
                    String clip = entity.m_21324_(partialTick) > 0.0F ? "swipe"
                            : entity.f_267362_.m_267711_(partialTick) > 0.03F
                            ? entity.getBehavior() == 3 ? "sprinting" : "running"
                            : "idle";
                    float clipTime = clip.equals("swipe") ? entity.m_21324_(partialTick) * 24.0F
                            : entity.f_19797_ + partialTick;
                    model.renderAnimated(stack, buffers, light, entity.f_19797_ + partialTick,
                            entity.f_267362_.m_267590_(partialTick), entity.f_267362_.m_267711_(partialTick),
                            head, pitch, entity.m_19879_(), clip, clipTime);
                } else {
                    // Models without animations are drawn through the plain render call, posed
                    // only by walk, head and pitch values.
                    model.render(stack, buffers, light, entity.f_19797_ + partialTick,
                            entity.f_267362_.m_267590_(partialTick), entity.f_267362_.m_267711_(partialTick),
                            head, pitch, 0, false, entity.m_19879_());
                }
                drawn = true;
            } catch (Exception error) {
                // Logged once per model location; the exception is swallowed so the fallbacks
                // below still run.
                if (failures.add(slot.model())) {
                    LogUtils.getLogger().error("Unable to render replacement for {}", entity.getSlot(), error);
                }
            }
        }
        if (!drawn) {
            // Each helper returns whether it handled the slot; the first one that returns true
            // ends the chain, so the order decides which renderer a slot gets.
            drawn = Maze.render(entity.getSlot(), stack, buffers, light);
        }
        if (!drawn) {
            drawn = Threat.render(entity, partialTick, stack, buffers);
        }
        if (!drawn) {
            drawn = Giant.render(entity, partialTick, stack, buffers, light);
        }
        if (!drawn) {
            drawn = Creature.render(entity, partialTick, stack, buffers, light);
        }
        if (!drawn && com.evtenia.twodoors.world.Smile.isFace(entity)) {
            // Smile faces always count as drawn once they reach this point.
            Smile.render(stack, buffers, light);
            drawn = true;
        }
        if (!drawn) {
            drawn = House.render(entity, partialTick, stack, buffers, light);
        }
        if (!drawn) {
            // Fallback: vanilla-style proxy model textured with the slot's skin.
            if (finalPhase == 0 || finalPhase == 1) {
                // Giants in final phase 0 or 1 are lowered 0.55 so the kneeling pose set below
                // meets the ground.
                stack.m_85837_(0.0D, -0.55D, 0.0D);
            }
            // The same turn, mirror and shift that vanilla living-entity renderers apply before
            // drawing part-based models.
            stack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            stack.m_85841_(-1.0F, -1.0F, 1.0F);
            stack.m_252880_(0.0F, -1.501F, 0.0F);
            // Any proxy name other than horse or canine gets the humanoid.
            EntityModel<Actor> chosen = switch (slot.proxy()) {
                case "horse" -> horse;
                case "canine" -> canine;
                default -> humanoid;
            };
            chosen.f_102610_ = false;
            // Parts are reset on every draw because the manual rotations below would otherwise
            // carry over to the next actor drawn with this shared model.
            for (ModelPart part : List.of(humanoid.f_102808_, humanoid.f_102809_, humanoid.f_102810_,
                    humanoid.f_102812_, humanoid.f_102811_, humanoid.f_102814_, humanoid.f_102813_)) {
                part.m_233569_();
            }
            // This part is hidden here and later copied from f_102808_, so it follows any head
            // override.
            humanoid.f_102809_.f_104207_ = false;
            humanoid.f_102609_ = false;
            humanoid.f_102608_ = entity.m_21324_(partialTick);
            // The model's own animation setup runs first; the fixed rotations below then overwrite
            // it.
            chosen.m_6973_(entity, entity.f_267362_.m_267590_(partialTick),
                    entity.f_267362_.m_267711_(partialTick), entity.f_19797_ + partialTick, head, pitch);
            if (chosen == humanoid) {
                if (finalPhase == 0 || finalPhase == 1) {
                    humanoid.f_102814_.f_104203_ = -1.25F;
                    humanoid.f_102813_.f_104203_ = -1.25F;
                    humanoid.f_102813_.f_104204_ = 0.22F;
                    humanoid.f_102814_.f_104204_ = -0.22F;
                    humanoid.f_102812_.f_104203_ = -0.78F;
                    humanoid.f_102811_.f_104203_ = -0.78F;
                    humanoid.f_102808_.f_104205_ = 0.18F;
                } else if (finalPhase == 2) {
                    humanoid.f_102811_.f_104203_ = 0.0F;
                    humanoid.f_102811_.f_104204_ = 0.0F;
                    // In radians, about 112 degrees.
                    humanoid.f_102811_.f_104205_ = 1.9507964F;
                    humanoid.f_102812_.f_104203_ = 0.08F;
                    humanoid.f_102812_.f_104205_ = -0.06F;
                    humanoid.f_102808_.f_104204_ = -0.5F;
                } else if (entity.getSlot().equals("white_giant") && entity.f_20911_) {
                    humanoid.f_102811_.f_104203_ = -1.25F;
                    humanoid.f_102811_.f_104205_ = 0.7F;
                }
                humanoid.f_102809_.m_104315_(humanoid.f_102808_);
            }
            boolean stop = entity.getSlot().equals("stop_clown") && entity.isStopSignal();
            // A stop signal is drawn at full brightness with green and blue at 0.16, giving a red
            // tint.
            chosen.m_7695_(stack,
                    buffers.m_6299_(RenderType.m_110458_(slot.texture())),
                    stop ? 15728880 : light, OverlayTexture.f_118083_,
                    1.0F, stop ? 0.16F : 1.0F, stop ? 0.16F : 1.0F, 1.0F);
        }
        // Popped before the Diorama, so the scene is drawn without the actor's body rotation or
        // scale.
        stack.m_85849_();
        if (finalPhase >= 0) {
            Diorama.render(entity, partialTick, stack, buffers);
        }
        // Every path that reaches here, drawn or not, ends with the inherited render call.
        super.m_7392_(entity, entityYaw, partialTick, stack, buffers, light);
    }

    @Override
    public Vec3 m_7860_(Actor entity, float partialTick) {
        if (Outro.isKeeper(entity)) {
            float clock = 1600 + entity.getSkyTicks();
            Escape.Pose from = Escape.keeper(clock);
            Escape.Pose to = Escape.keeper(clock + partialTick);
            // Keepers are shifted by the scripted displacement between the whole tick and the
            // partial tick, minus the interpolation offset, so motion follows the Escape timeline
            // rather than the entity's own interpolation.
            return entity.m_20182_().m_82549_(to.position().m_82546_(from.position()))
                    .m_82492_(Mth.m_14139_(partialTick, entity.f_19790_, entity.m_20185_()),
                            Mth.m_14139_(partialTick, entity.f_19791_, entity.m_20186_()),
                            Mth.m_14139_(partialTick, entity.f_19792_, entity.m_20189_()));
        }
        // Every other actor is drawn with no offset.
        return Vec3.f_82478_;
    }

    @Override
    public net.minecraft.resources.ResourceLocation m_5478_(Actor entity) {
        // The texture comes from the same slot lookup used for the fallback proxy skin.
        return Slots.get(Minecraft.m_91087_().m_91098_(), entity.getSlot()).texture();
    }

}
