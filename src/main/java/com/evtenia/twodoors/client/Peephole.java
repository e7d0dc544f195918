/*
 * Shows a full-screen view of another dimension: Portal renders it into one shared offscreen
 * TextureTarget, and the screen draws that target each frame. Server messages drive it. accept
 * opens the screen, or closes it when ticks is zero, and prepare sets or clears a background
 * instance that warm keeps resubmitting on render ticks while the player is in the hub. The open
 * screen and the background instance share the target, and Queue.tasks is keyed by that target, so
 * each side cancels the other's pending render before starting its own. Logout, shutdown and a
 * lost connection reset the background state.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.twodoors.engine.core.Loader;
import com.evtenia.twodoors.engine.core.render.Helper;
import com.evtenia.twodoors.engine.core.render.Portal;
import com.evtenia.twodoors.engine.core.render.context_management.Info;
import com.evtenia.twodoors.mixin.Queue;
import com.evtenia.twodoors.network.Hud.PeekView;
import com.evtenia.twodoors.network.Hud.PreparePeek;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

import static com.evtenia.twodoors.network.Hud.closePeek;

/// Full-screen view into another dimension; a pending view is also
/// pre-rendered in the background while the player is in the hub.
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Peephole extends net.minecraft.client.gui.screens.Screen {
    private final ResourceKey<Level> destination;
    private final Vec3 eye;
    /**
     * Created at 2 × 2 on the first construction and kept afterwards; every instance shares it.
     */
    private static TextureTarget target;
    /**
     * Background instance, rendered only through warm and never shown as a screen.
     */
    private static Peephole warming;
    /**
     * Count of renders queued for the background instance; prepared needs at least 60, and warm
     * stops at 180.
     */
    private static int warmFrames;
    /**
     * Ticks left before the screen closes itself.
     */
    private int remaining;
    /**
     * True once any render has been queued; until then the screen draws black instead of the
     * target.
     */
    private boolean submitted;
    /**
     * Ensures closePeek is sent at most once per instance, whichever close path runs first.
     */
    private boolean finished;

    private Peephole(PeekView view) {
        super(Component.m_237119_());
        if (target == null) {
            target = new TextureTarget(2, 2, true, Minecraft.f_91002_);
        }
        this.destination = ResourceKey.m_135785_(
                Registries.f_256858_,
                new ResourceLocation(view.dimension()));
        this.eye = new Vec3(view.x(), view.y(), view.z());
        this.remaining = view.ticks();
    }

    public static void accept(PeekView view) {
        Minecraft client = Minecraft.m_91087_();
        // Zero ticks means close. finished is set first, so the m_7379_ and m_7861_ overrides do
        // not send closePeek back for a close the server asked for.
        if (view.ticks() == 0) {
            if (client.f_91080_ instanceof Peephole peephole) {
                peephole.finished = true;
                client.m_91152_(null);
            }
            return;
        }
        if (client.f_91074_ == null
                || client.f_91073_ == null) {
            return;
        }
        // The new screen takes over the shared target, so any queued background render is removed
        // and the background instance is dropped.
        cancelPending();
        warming = null;
        client.m_91152_(new Peephole(view));
    }

    public static void prepare(PreparePeek preparation) {
        if (!connected()) {
            warming = null;
            warmFrames = 0;
            return;
        }
        cancelPending();
        // An empty dimension clears the background view; otherwise a new instance with 80 ticks
        // replaces it, and the frame count restarts.
        warming = preparation.dimension().isEmpty()
                ? null
                : new Peephole(new PeekView(
                        preparation.dimension(), preparation.x(),
                        preparation.y(), preparation.z(), 80));
        warmFrames = 0;
    }

    private static boolean connected() {
        Minecraft client = Minecraft.m_91087_();
        return client.m_91396_()
                && client.f_91074_ != null
                && client.f_91073_ != null
                && client.f_91072_ != null
                && client.m_91403_() != null;
    }

    private static void reset() {
        warming = null;
        warmFrames = 0;
        cancelPending();
        // An open screen is only marked finished, not closed, so a later close sends no closePeek.
        if (Minecraft.m_91087_().f_91080_ instanceof Peephole peephole) {
            peephole.finished = true;
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    @SubscribeEvent
    public static void shutdown(GameShuttingDownEvent event) {
        reset();
    }

    @SubscribeEvent
    public static void warm(TickEvent.RenderTickEvent event) {
        Minecraft client = Minecraft.m_91087_();
        // Checked on every render tick in both phases, so a lost connection resets state even
        // while nothing is warming.
        if (!connected()) {
            reset();
            return;
        }
        // Work happens only in the START phase and only while no Peephole screen is open, because
        // an open screen owns the shared target.
        if (event.phase != TickEvent.Phase.START
                || warming == null
                || client.f_91080_ instanceof Peephole
                || !Loader.getIsInitialized()) {
            return;
        }
        if (client.f_91074_ == null
                || client.f_91073_ == null) {
            warming = null;
            return;
        }
        // Background rendering runs only in the hub dimension; elsewhere the count is kept, not
        // reset.
        if (!client.f_91073_.m_46472_()
                .equals(Stage.HUB.dimension())) {
            return;
        }

        ClientLevel level = Loader.getWorld(warming.destination);
        if (!warming.terrainReady()) {
            // Restart the frame count until the destination terrain is present.
            warmFrames = 0;
            return;
        }
        // After 180 queued renders, or while m_46805_ is false at the eye position, nothing more
        // is queued.
        if (warmFrames >= 180
                || !level.m_46805_(
                        BlockPos.m_274446_(warming.eye))) {
            return;
        }
        // The count grows only when a new render was actually queued, not on frames where the
        // previous one is still pending.
        if (warming.submit()) {
            warmFrames++;
        }
    }

    /**
     * True when the background view targets this stage, has queued at least 60 renders, and still
     * passes its terrain check.
     */
    static boolean prepared(Stage destination) {
        return warming != null
                && warming.destination.equals(destination.dimension())
                && warmFrames >= 60
                && warming.terrainReady();
    }

    /**
     * Checks that a known block has arrived for the destination. The chair maze tests (eye x, 64,
     * eye z + 1) for Blocks.f_50471_, and the desert tests offset (-3, 8, 93) from (eye x, 64, eye
     * z) for Blocks.f_50063_. Any other destination counts as ready.
     */
    private boolean terrainReady() {
        if (destination.equals(Stage.CHAIR_MAZE.dimension())) {
            ClientLevel level = Loader.getWorld(destination);
            return level.m_8055_(
                            BlockPos.m_274561_(
                                    eye.f_82479_, 64, eye.f_82481_ + 1))
                    .m_60713_(Blocks.f_50471_);
        }
        if (!destination.equals(Stage.DESERT.dimension())) {
            return true;
        }
        ClientLevel level = Loader.getWorld(destination);
        BlockPos base = BlockPos.m_274561_(
                eye.f_82479_, 64, eye.f_82481_);
        return level.m_8055_(base.m_7918_(-3, 8, 93))
                .m_60713_(Blocks.f_50063_);
    }

    @Override
    public void m_86600_() {
        // With ticks 80, the screen closes on the 80th call.
        if (--remaining <= 0) m_7379_();
    }

    @Override
    public void m_7379_() {
        if (!finished) {
            finished = true;
            closePeek();
        }
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        // Shares the finished guard with m_7379_, so whichever runs first sends closePeek and the
        // other does nothing.
        if (!finished) {
            finished = true;
            closePeek();
        }
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov event) {
        // The desert check wins over the smiling chamber; other destinations leave the computed
        // FOV unchanged.
        if (desertView()) {
            event.setFOV(28.249998092651367);
        } else if (viewing(Stage.SMILING_CHAMBER)) {
            event.setFOV(58);
        }
    }

    /// Returns true while a desert peek is open or its background
    /// view is being rendered.
    public static boolean desertView() {
        return viewing(Stage.DESERT);
    }

    private static boolean viewing(Stage destination) {
        net.minecraft.client.gui.screens.Screen screen = Minecraft.m_91087_().f_91080_;
        // An open screen takes precedence. The background instance counts only while
        // Portal.isRendering() is true, so its FOV applies to background renders and not to the
        // normal game view.
        Peephole view = screen instanceof Peephole peephole
                ? peephole
                : Portal.isRendering() ? warming : null;
        return view != null
                && view.destination.equals(destination.dimension());
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(
            GuiGraphics graphics, int mx, int my, float delta) {
        if (!connected() || !Loader.getIsInitialized()) {
            graphics.m_280509_(
                    0, 0, this.f_96543_, this.f_96544_,
                    0xff000000);
            return;
        }

        // The target is drawn only if an earlier frame queued a render; the first frame shows
        // black instead.
        if (submitted) {
            graphics.m_280262_();
            Helper.drawFramebuffer(
                    target, false, false, 0,
                    f_96541_.m_91268_().m_85441_(),
                    0,
                    f_96541_.m_91268_().m_85442_());
        } else {
            graphics.m_280509_(
                    0, 0, this.f_96543_, this.f_96544_,
                    0xff000000);
        }

        // A new render is queued on every frame that has none pending, so the view keeps updating
        // while the screen is open.
        submitted |= submit();
    }

    private static void cancelPending() {
        if (target != null) {
            // Queue.tasks is keyed by target, so this removes whichever render is pending,
            // foreground or background.
            Queue.tasks().remove(target);
        }
    }

    /// Returns true if a new render of the view was queued.
    boolean submit() {
        // At most one render per target sits in the queue at a time.
        if (Queue.tasks().containsKey(target)) {
            return false;
        }
        clearTarget();
        Portal.submitNextFrameRendering(view(), target);
        return true;
    }

    private static void clearTarget() {
        // Depth writes are enabled first because an OpenGL clear leaves the depth buffer untouched
        // while the depth mask is off.
        RenderSystem.depthMask(true);
        target.m_83931_(0, 0, 0, 0);
        target.m_83954_(Minecraft.f_91002_);
        Minecraft.m_91087_().m_91385_().m_83947_(true);
    }

    private Info view() {
        ClientLevel world = Loader.getWorld(destination);
        boolean desert = destination.equals(Stage.DESERT.dimension());
        // The desert view applies a -1.56° rotation about X and about 202° about Y. Other
        // destinations get a half-turn about Y, and the smiling chamber adds a -6.5° rotation
        // about X before that half-turn.
        Matrix4f cameraTransformation = desert
                ? new Matrix4f().rotationX(
                        (float) Math.toRadians(-1.5641268491744995))
                        .rotateY((float) Math.toRadians(202.0621337890625))
                : new Matrix4f().rotationY((float) Math.PI);
        if (destination.equals(Stage.SMILING_CHAMBER.dimension())) {
            cameraTransformation = new Matrix4f()
                    .rotationX((float) Math.toRadians(-6.5))
                    .rotateY((float) Math.PI);
        }
        // Render distance is 8 for the desert; otherwise it is f_91066_.m_193772_() capped at 6,
        // so 12 becomes 6 and 4 stays 4.
        return new Info.Builder()
                .setWorld(world)
                .setCameraPos(eye)
                .setCameraTransformation(cameraTransformation)
                .setOverwriteCameraTransformation(true)
                .setDescription(null)
                .setRenderDistance(desert
                        ? 8 : Math.min(6,
                                Minecraft.m_91087_().f_91066_
                                        .m_193772_()))
                .setDoRenderHand(false)
                .setEnableViewBobbing(false)
                .setDoRenderSky(true)
                .setHasFog(true)
                .build();
    }
}
