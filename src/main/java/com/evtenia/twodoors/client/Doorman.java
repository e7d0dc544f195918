/*
 * Draws the Doorman entity, choosing among three paths: a two-actor capture scene while a prison
 * performance runs, a hat item when the entity is in hat form, or the full custom mesh otherwise.
 * On the mesh path the body yaw and floor offset are taken from whichever story clip is playing,
 * and the mesh is posed by a sampled mouth value and a selected animation clip before any held
 * items are attached to its hands. If any step of the mesh path throws, a stock humanoid model
 * with the default player skin is drawn instead and the error is logged once. The render offset
 * method moves the drawn body onto each clip's scripted mark, so the visible position follows the
 * choreography rather than the entity's own position.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;
import com.evtenia.twodoors.world.Animation;
import com.evtenia.twodoors.world.Capture;
import com.evtenia.twodoors.world.Escape;
import com.evtenia.twodoors.world.Exile;
import com.evtenia.twodoors.world.Green;
import com.evtenia.twodoors.world.Hall;
import com.evtenia.twodoors.world.Portrait;
import com.evtenia.twodoors.world.Prison;
import com.evtenia.twodoors.world.Return;
import com.evtenia.twodoors.world.Reunion;
import com.evtenia.twodoors.world.Solitude;
import com.evtenia.twodoors.world.Stage;
import com.evtenia.twodoors.world.Tutorial;
import com.evtenia.twodoors.world.Welcome;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.LightTexture;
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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Doorman extends EntityRenderer<com.evtenia.twodoors.entity.Doorman> {
  /**
   * Mesh description read through Model.load for the host body; the capture scene reuses it for
   * its first actor.
   */
  private static final ResourceLocation MODEL =
      new ResourceLocation("twodoors", "model_data/white_man.json");
  private static final ResourceLocation TEXTURE =
      new ResourceLocation("twodoors", "textures/entity/white_man_0.png");
  private static final ResourceLocation FALLBACK =
      new ResourceLocation("minecraft", "textures/entity/player/wide/steve.png");
  /**
   * Stock humanoid drawn only when the custom mesh path throws.
   */
  private final HumanoidModel<com.evtenia.twodoors.entity.Doorman> fallback;
  /**
   * Shared by the mesh path and the capture path, so after the first failure of either one, later
   * failures of both go unlogged for this renderer instance.
   */
  private boolean loggedFailure;

  public Doorman(EntityRendererProvider.Context context) {
    super(context);
    f_114477_ = 0.42F;
    fallback = new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_));
  }

  @Override
  public boolean m_5523_(com.evtenia.twodoors.entity.Doorman doorman, Frustum frustum, double
      x, double y, double z) {
    // Culling is skipped entirely for an entity with no scene present, so it is neither drawn nor
    // tested against the frustum.
    return doorman.isScenePresent() && super.m_5523_(doorman, frustum, x, y, z);
  }

  @Override
  public void m_7392_(com.evtenia.twodoors.entity.Doorman doorman, float yaw, float partialTicks,
                      PoseStack matrices, MultiBufferSource buffers, int light) {
    if (doorman.m_20145_() || !doorman.isScenePresent()) {
      return;
    }
    // The host is no longer drawn once the freedom scene reaches its end.
    if (doorman.getStoryClip().equals("story_final_freedom_native")
        && doorman.getSceneTicks() + 520 >= 1666) {
      return;
    }
    // The capture scene replaces all other drawing, including the base renderer call at the end,
    // so nothing else is drawn for this entity while it plays.
    if (Prison.performing(doorman)) {
      renderCapture(doorman, partialTicks, matrices, buffers, light);
      return;
    }
    // Hat form draws only the hat item. Its yaw comes from the portrait, hall or village
    // choreography, with the black house clip overriding afterwards, and falls back to the
    // entity's own yaw for any other clip, rescue included.
    if (doorman.isHatForm()) {
      boolean village = doorman.getStoryClip().equals("story_village_return");
      boolean rescue = doorman.getStoryClip().equals("story_rescue_return");
      boolean portrait = doorman.getStoryClip().equals("story_portrait_return_native");
      boolean blackHouse = doorman.getStoryClip().equals("story_black_house_return");
      boolean hall = doorman.getStoryClip().equals("story_hall_native");
      float hatYaw = portrait
          ? Portrait.pose(doorman.getSceneTicks() + partialTicks, true).yaw()
          : hall ? Hall.pose(doorman.getSceneTicks() + partialTicks).yaw()
          : village ? Welcome.pose(doorman.getSceneTicks() + partialTicks, true).yaw()
          : doorman.m_146908_();
      if (blackHouse) hatYaw = Return.pose(doorman.getSceneTicks() + partialTicks, true).yaw();
      matrices.m_85836_();
      // Story clips keep the hat at full height, while other hat forms take it from Exile. The
      // lift of half the height keeps the stretched item anchored: at height 0.5 it rises 0.25 and
      // is squashed to half its height.
      float height = village || rescue || hall || portrait || blackHouse ? 1F
          : Exile.hatHeight(doorman.getSceneTicks() + partialTicks);
      matrices.m_85837_(0D, 0.5D * height, 0D);
      matrices.m_85841_(1F, height, 1F);
      matrices.m_252781_(Axis.f_252436_.m_252977_(-hatYaw));
      Minecraft.m_91087_().m_91291_().m_269128_(
          new ItemStack(com.evtenia.twodoors.Doors.HAT.get()),
          ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, matrices, buffers,
          doorman.m_9236_(), doorman.m_19879_());
      // Returns before the base renderer call, so hat form draws nothing but the item.
      matrices.m_85849_();
      return;
    }
    // A seated host keeps a fixed seat yaw; otherwise yaw is interpolated between the previous and
    // current body rotation.
    float bodyYaw = doorman.isSeatAnchored() ? doorman.getSeatYaw() : Mth.m_14189_(
        partialTicks, doorman.f_20884_, doorman.f_20883_);
    // The overrides below run in order and a later match wins; the Green dimension check comes
    // last, so it beats every clip once scene ticks are non-negative. Tutorial clamps negative
    // ticks to zero and also receives the current yaw.
    if (doorman.getStoryClip().equals("story_scan_stool")) {
      bodyYaw = Tutorial.yaw(Math.max(0, doorman.getSceneTicks()) + partialTicks, bodyYaw);
    }
    if (doorman.getStoryClip().equals("story_single_door_native")) {
      bodyYaw = Solitude.pose(doorman.getSceneTicks() + partialTicks).yaw();
    }
    if (doorman.getStoryClip().equals("story_village_return")) {
      bodyYaw = Welcome.pose(doorman.getSceneTicks() + partialTicks, false).yaw();
    }
    if (doorman.getStoryClip().equals("story_rescue_return")) {
      bodyYaw = Reunion.pose(doorman.getSceneTicks() + partialTicks).yaw();
    }
    if (doorman.getStoryClip().equals("story_portrait_return_native")) {
      bodyYaw = Portrait.pose(doorman.getSceneTicks() + partialTicks, false).yaw();
    }
    if (doorman.getStoryClip().equals("story_black_house_return")) {
      bodyYaw = Return.pose(doorman.getSceneTicks() + partialTicks, false).yaw();
    }
    // The hall yaw applies only inside the infinite hall dimension, although the hall floor offset
    // further down applies wherever that clip plays.
    if (doorman.getStoryClip().equals("story_hall_native")
        && doorman.m_9236_().m_46472_().equals(Stage.INFINITE_HALL.dimension())) {
      bodyYaw = Hall.pose(doorman.getSceneTicks() + partialTicks).yaw();
    }
    if (doorman.getStoryClip().equals("story_final_freedom_native")) {
      bodyYaw = Escape.host(520 + doorman.getSceneTicks() + partialTicks).yaw();
    }
    if (doorman.m_9236_().m_46472_().equals(Stage.GREEN_BABY.dimension())
        && doorman.getSceneTicks() >= 0) {
      bodyYaw = Green.doorman(doorman.getSceneTicks() + partialTicks).yaw();
    }
    // Head yaw is made relative to the final body yaw, so a clip that turns the body also changes
    // how far the head appears turned.
    float headYaw = Mth.m_14177_(Mth.m_14189_(partialTicks, doorman.f_20886_, doorman.f_20885_)
        - bodyYaw);
    float headPitch = Mth.m_14179_(partialTicks, doorman.f_19860_, doorman.m_146909_());
    matrices.m_85836_();
    matrices.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
    // Mirroring comes after the yaw rotation, so the flip happens across the already-turned body's
    // own side-to-side axis.
    if (doorman.isStoryMirrored()) matrices.m_85841_(-1F, 1F, 1F);
    float sceneScale = doorman.getSceneScale();
    float visualScale = doorman.getVisualScale();
    // The visual offset is applied before scaling and stays in blocks, but each clip floor offset
    // below comes after the scale and is multiplied by it; with visualScale 2, a floor offset of
    // -0.1 lowers the body by 0.2.
    matrices.m_252880_(0F, doorman.getVisualOffsetY(), 0F);
    matrices.m_85841_(visualScale, visualScale, visualScale);
    if (doorman.getStoryClip().equals("story_single_door_native")) {
      matrices.m_252880_(0F, Solitude.FLOOR_OFFSET, 0F);
    }
    if (doorman.getStoryClip().equals("story_final_capture")) {
      matrices.m_85837_(0D, -0.00048137752347439356D, 0D);
    }
    if (doorman.getStoryClip().equals("story_hall_native")) {
      matrices.m_252880_(0F, Hall.FLOOR_OFFSET, 0F);
    }
    if (doorman.getStoryClip().equals("story_final_freedom_native")) {
      matrices.m_252880_(0F, Escape.HOST_FLOOR, 0F);
    }
    if (doorman.getStoryClip().equals("story_portrait_return_native")) {
      matrices.m_252880_(0F, Portrait.FLOOR_OFFSET, 0F);
    }
    if (doorman.getStoryClip().equals("story_black_house_return")) {
      matrices.m_252880_(0F, Return.FLOOR_OFFSET, 0F);
    }
    // A giant host in the final void is drawn at full brightness.
    if (sceneScale > 1F && doorman.m_9236_().m_46472_().equals(Stage.FINAL_VOID.dimension())) {
      light = 0x00F000F0;
    }
    if (doorman.getStoryClip().equals("story_scan_stool")) {
      light = LightTexture.m_109885_(15, LightTexture.m_109894_(light));
    }
    // Any exception from mouth sampling, model loading, animation selection or drawing the mesh or
    // its gifts drops into the humanoid fallback.
    try {
      ResourceManager resources = Minecraft.m_91087_().m_91098_();
      // A negative mouth sample is replaced by a fixed 0.35 opening before it reaches the mesh.
      float mouth = Mouth.sample(resources, doorman.getVoiceId(),
          doorman.getVoiceElapsedTicks(partialTicks));
      Model model = Model.load(resources, MODEL);
      Animation.Playback animation = Animation.select(doorman, partialTicks,
          doorman.f_267362_.m_267711_(partialTicks));
      // The age-plus-partial value drives idle motion, while the selected playback supplies its
      // own clip name and tick count; the dialogue flag is true while dialogue ticks remain.
      model.renderDoorman(matrices, buffers, light, doorman.f_19797_ + partialTicks,
          doorman.f_267362_.m_267711_(partialTicks), headYaw, headPitch,
          doorman.getGesture(), doorman.getDialogueTicks() > 0, doorman.m_19879_(),
          mouth < 0F ? 0.35F : mouth, animation.ticks(), animation.clip());
      // Gifts are drawn after the body so the hand lookup sees the already-posed mesh; false
      // selects the main-hand item and true the off-hand item.
      renderGift(doorman, model, false, matrices, buffers, light);
      renderGift(doorman, model, true, matrices, buffers, light);
    } catch (Exception failure) {
      if (!loggedFailure) {
        LogUtils.getLogger().error(
            "Unable to render the Doorman mesh; using the visible humanoid fallback", failure);
        loggedFailure = true;
      }
      // These steps turn the stock model the right way up, facing the same way, and lower it by
      // 1.501 so its feet rest at the entity's origin.
      matrices.m_252781_(Axis.f_252436_.m_252977_(180F));
      matrices.m_85841_(-1F, -1F, 1F);
      matrices.m_252880_(0F, -1.501F, 0F);
      fallback.f_102610_ = false;
      fallback.m_6973_(doorman, doorman.f_267362_.m_267590_(partialTicks),
          doorman.f_267362_.m_267711_(partialTicks), doorman.f_19797_ + partialTicks, headYaw,
          headPitch);
      fallback.m_7695_(matrices, buffers.m_6299_(RenderType.m_110458_(FALLBACK)), light,
          OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
    }
    // Closes the pose opened before the body transforms on both the mesh and fallback paths, so
    // the base renderer call below works in the untransformed pose.
    matrices.m_85849_();
    super.m_7392_(doorman, yaw, partialTicks, matrices, buffers, light);
  }

  /**
   * Skips empty stacks, and draws nothing when the mesh reports no hand to attach to. The push and
   * pop around the hand transform keep it from leaking into the second gift or the body.
   */
  private static void renderGift(com.evtenia.twodoors.entity.Doorman doorman, Model model,
                                 boolean left, PoseStack matrices, MultiBufferSource buffers,
                                 int light) {
    ItemStack item = left ? doorman.m_21206_() : doorman.m_21205_();
    if (item.m_41619_()) return;
    matrices.m_85836_();
    if (model.translateToHand(matrices, left)) {
      // The item is nudged and shrunk to 0.30 within the hand's space, then turned half a turn
      // about the vertical axis.
      matrices.m_85837_(0D, 0.12D, 0.06D);
      matrices.m_252781_(Axis.f_252436_.m_252977_(180F));
      matrices.m_85841_(0.30F, 0.30F, 0.30F);
      Minecraft.m_91087_().m_91291_().m_269491_(doorman, item, ItemDisplayContext.FIXED, left,
          matrices, buffers, doorman.m_9236_(), light, OverlayTexture.f_118083_,
          doorman.m_19879_());
    }
    matrices.m_85849_();
  }

  /**
   * Draws actor 0 with the host mesh and actor 1 with the capture hand mesh, each placed relative
   * to actor 0's mark; the render offset method already moves the origin onto that mark, so actor
   * 0 lands at zero offset. The finally block keeps the pose stack balanced when an actor throws,
   * and the outer catch then abandons any actors left.
   */
  void renderCapture(com.evtenia.twodoors.entity.Doorman doorman, float partialTicks,
                     PoseStack matrices, MultiBufferSource buffers, int light) {
    // The same frame value serves both as the choreography clock and as the animation tick count.
    float frame = doorman.getSceneTicks() + partialTicks;
    Capture.Pose host = Capture.pose(0, frame);
    try {
      for (int actor = 0; actor < 2; actor++) {
        Capture.Pose pose = Capture.pose(actor, frame);
        // Invisible actors are skipped without touching the pose stack.
        if (!pose.visible()) continue;
        Vec3 depth = pose.position().m_82546_(host.position());
        matrices.m_85836_();
        try {
          matrices.m_85837_(depth.f_82479_, depth.f_82480_, depth.f_82481_);
          matrices.m_252781_(pose.rotation());
          Vector3f scale = pose.scale();
          matrices.m_85841_(scale.x, scale.y, scale.z);
          // Each actor's floor offset comes after its scale, so it is scaled with the actor.
          matrices.m_252880_(0F, Capture.floor(actor), 0F);
          Model model = Model.load(Minecraft.m_91087_().m_91098_(),
              actor == 0 ? MODEL
                  : new ResourceLocation("twodoors", "model_data/ice_capture_hand.json"));
          model.renderAnimated(matrices, buffers, light, frame, 0F, 0F, 0F, 0F,
              doorman.m_19879_(), actor == 0 ? "story_ice_capture_white_man"
              : "story_ice_capture_blue_man", frame);
        } finally {
          matrices.m_85849_();
        }
      }
    } catch (Exception failure) {
      if (!loggedFailure) {
        LogUtils.getLogger().error("Unable to render ice capture", failure);
        loggedFailure = true;
      }
    }
  }

  /**
   * Scripted clips return their target world position (the clip pose plus the scene origin) minus
   * the entity's interpolated position. For example, origin (10, 64, 20) and pose (1, 0, 2) give a
   * target of (11, 64, 22); an entity at (11.5, 64, 22) then gets offset (-0.5, 0, 0). Checks run
   * in order and the first match wins.
   */
  @Override
  public Vec3 m_7860_(com.evtenia.twodoors.entity.Doorman doorman, float partialTicks) {
    if (doorman.getStoryClip().equals("story_black_house_return")) {
      Return.Pose pose = Return.pose(doorman.getSceneTicks() + partialTicks, doorman.isHatForm());
      BlockPos origin = doorman.getSceneOrigin();
      // This clip adds zero rather than the origin's height, so its pose height is used as the
      // world height.
      return pose.position().m_82520_(origin.m_123341_(), 0D, origin.m_123343_()).m_82492_(
          Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
          Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
          Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    // Uses actor 0's capture mark, which renderCapture treats as its zero point.
    if (Prison.performing(doorman)) {
      Capture.Pose mark = Capture.pose(0, doorman.getSceneTicks() + partialTicks);
      BlockPos origin = doorman.getSceneOrigin();
      return mark.position().m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_())
          .m_82492_(Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
              Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
              Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    if (doorman.getStoryClip().equals("story_single_door_native")) {
      Solitude.Pose pose = Solitude.pose(doorman.getSceneTicks() + partialTicks);
      BlockPos origin = doorman.getSceneOrigin();
      return pose.position().m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_())
          .m_82492_(Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
              Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
              Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    if (doorman.getStoryClip().equals("story_portrait_return_native")) {
      Portrait.Pose pose = Portrait.pose(doorman.getSceneTicks() + partialTicks,
          doorman.isHatForm());
      BlockPos origin = doorman.getSceneOrigin();
      return pose.position().m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_())
          .m_82492_(Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
              Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
              Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    // Only the path's movement within the current partial tick is added to the entity's current
    // position, rather than an absolute mark.
    if (doorman.getStoryClip().equals("story_final_freedom_native")) {
      float clock = 520 + doorman.getSceneTicks();
      Escape.Pose from = Escape.host(clock);
      Escape.Pose to = Escape.host(clock + partialTicks);
      return doorman.m_20182_().m_82549_(to.position().m_82546_(from.position())).m_82492_(
          Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
          Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
          Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    // After tick 1540 or outside the infinite hall, the hall clip falls through to the checks
    // below and ends at a zero offset.
    if (doorman.getStoryClip().equals("story_hall_native")
        && doorman.getSceneTicks() < 1540
        && doorman.m_9236_().m_46472_().equals(Stage.INFINITE_HALL.dimension())) {
      Hall.Pose mark = Hall.pose(doorman.getSceneTicks() + partialTicks);
      BlockPos anchor = doorman.getSceneOrigin();
      return mark.position().m_82520_(anchor.m_123341_(), anchor.m_123342_(), anchor.m_123343_())
          .m_82492_(Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
              Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
              Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    if (doorman.getStoryClip().equals("story_rescue_return")) {
      Reunion.Pose mark = Reunion.pose(doorman.getSceneTicks() + partialTicks);
      BlockPos anchor = doorman.getSceneOrigin();
      return mark.position().m_82520_(anchor.m_123341_(), anchor.m_123342_(), anchor.m_123343_())
          .m_82492_(Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
              Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
              Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
    }
    // Every clip not matched above, except the village return, draws at the entity's own position.
    if (!doorman.getStoryClip().equals("story_village_return")) {
      return Vec3.f_82478_;
    }
    Welcome.Pose pose = Welcome.pose(doorman.getSceneTicks() + partialTicks,
        doorman.isHatForm());
    BlockPos origin = doorman.getSceneOrigin();
    return pose.position().m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_())
        .m_82492_(Mth.m_14139_(partialTicks, doorman.f_19790_, doorman.m_20185_()),
            Mth.m_14139_(partialTicks, doorman.f_19791_, doorman.m_20186_()),
            Mth.m_14139_(partialTicks, doorman.f_19792_, doorman.m_20189_()));
  }

  @Override
  public ResourceLocation m_5478_(com.evtenia.twodoors.entity.Doorman doorman) {
    return TEXTURE;
  }
}
