// Plain stand-in for Minecraft 1.20.1's GameRenderer: one frame (camera, fov, level, hands, HUD) and the built-in shaders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.f_85815_, "ColorModulator");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex", DefaultVertexFormat.f_85817_, "ColorModulator");
    private static final ShaderInstance POSITION = new ShaderInstance("position", DefaultVertexFormat.f_85814_, "ColorModulator");
    private static final ShaderInstance CHUNK = new ShaderInstance("rendertype_solid", DefaultVertexFormat.f_85811_, "ColorModulator", "ChunkOffset");
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private ItemStack itemActivationItem = ItemStack.f_41583_;
    private int itemActivationTicks;
    private int tick;

    public GameRenderer(Minecraft minecraft) { this.minecraft = minecraft; }

    /** getPositionColorShader() */
    public static ShaderInstance m_172811_() { return POSITION_COLOR; }
    /** getPositionTexShader() */
    public static ShaderInstance m_172817_() { return POSITION_TEX; }
    /** getPositionShader() */
    public static ShaderInstance m_172808_() { return POSITION; }
    /** The chunk layer shader. */
    public static ShaderInstance chunkShader() { return CHUNK; }

    /** getMainCamera() */
    public Camera m_109153_() { return mainCamera; }
    /** lightTexture() */
    public LightTexture m_109154_() { return lightTexture; }
    /** Ticks counted so far. */
    public int ticks() { return tick; }

    /** displayItemActivation(stack): the item floats in front of the player for 40 ticks */
    public void m_109113_(ItemStack stack) {
        itemActivationItem = stack;
        itemActivationTicks = 40;
    }

    /** The item shown by displayItemActivation, or empty when none shows. */
    public ItemStack itemActivation() { return itemActivationTicks > 0 ? itemActivationItem : ItemStack.f_41583_; }

    /** tick() */
    public void m_109148_() {
        tick++;
        if (itemActivationTicks > 0 && --itemActivationTicks == 0) itemActivationItem = ItemStack.f_41583_;
    }

    /** getFov(camera, partialTick, useConfigured): the options' fov as ComputeFov leaves it */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        // Only the options' fov or 70 reaches ComputeFov here, unlike Minecraft, which first
        // scales it by the player's fov modifier and narrows it when the player is dead or under a
        // fluid.
        double fov = useFovSetting ? minecraft.f_91066_.m_231837_().m_231551_() : 70.0D;
        ViewportEvent.ComputeFov event = new ViewportEvent.ComputeFov(this, camera, partialTick, fov, useFovSetting);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getFOV();
    }

    /** getDepthFar() */
    public float m_172790_() { return minecraft.f_91066_.m_193772_() * 16F * 4F; }

    /** getProjectionMatrix(fov) */
    public Matrix4f m_253088_(double fov) {
        var window = minecraft.m_91268_();
        return new Matrix4f().setPerspective((float) Math.toRadians(fov), (float) window.m_85441_() / window.m_85442_(), 0.05F, m_172790_());
    }

    /** render(partialTick, nanoTime, renderLevel): the level, the hands, then the HUD and the screen */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && minecraft.f_91073_ != null && minecraft.f_91074_ != null) m_109089_(partialTick, nanoTime, new PoseStack());
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.m_91269_().m_110104_());
        if (!minecraft.f_91066_.f_92062_ || minecraft.f_91080_ != null) {
            if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) minecraft.gui().m_280421_(graphics, partialTick);
            if (minecraft.f_91080_ != null) minecraft.f_91080_.m_88315_(graphics, 0, 0, partialTick);
        }
        graphics.m_280262_();
    }

    /** renderLevel(partialTick, nanoTime, pose) */
    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        var view = minecraft.f_91066_.m_92176_();
        mainCamera.m_90575_(minecraft.f_91073_, minecraft.f_91074_, !view.m_90612_(), view.m_90613_(), partialTick);
        double fov = m_109141_(mainCamera, partialTick, true);
        Matrix4f projection = m_253088_(fov);
        RenderSystem.setProjectionMatrix(projection);
        // No ViewportEvent.ComputeCameraAngles is posted here, so listeners cannot change pitch,
        // yaw or roll, and the view bobbing and hurt tilt that Minecraft adds are left out.
        pose.m_252781_(Axis.f_252529_.m_252977_(mainCamera.m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(mainCamera.m_90590_() + 180F));
        minecraft.f_91060_.m_109599_(pose, partialTick, nanoTime, false, mainCamera, this, lightTexture, projection);
        if (view.m_90612_()) renderItemInHand(new PoseStack(), partialTick);
    }

    private void renderItemInHand(PoseStack pose, float partialTick) {
        LocalPlayer player = minecraft.f_91074_;
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        int light = minecraft.m_91290_().m_114394_(player, partialTick);
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            RenderHandEvent event = new RenderHandEvent(hand, pose, buffers, light, partialTick, player.m_5686_(partialTick), player.m_21324_(partialTick), 0F, stack);
            // An empty hand is skipped, unlike Minecraft, which draws the bare arm for the main
            // hand; the swing passed to the event never moves the item here, and equip progress is
            // fixed at 0.
            if (MinecraftForge.EVENT_BUS.post(event) || stack.m_41619_()) continue;
            boolean left = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.LEFT);
            pose.m_85836_();
            pose.m_252880_(left ? -0.56F : 0.56F, -0.52F, -0.72F);
            minecraft.m_91291_().m_269491_(player, stack, left ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    left, pose, buffers, player.m_9236_(), light, OverlayTexture.f_118083_, player.m_19879_());
            pose.m_85849_();
        }
        ItemStack activation = itemActivation();
        if (!activation.m_41619_()) {
            // Drawn standing still one block ahead for all 40 ticks, unlike Minecraft, which
            // grows, spins and shrinks the item over that time with a random offset.
            pose.m_85836_();
            pose.m_252880_(0F, 0F, -1F);
            minecraft.m_91291_().m_269128_(activation, ItemDisplayContext.FIXED, LightTexture.f_173040_, OverlayTexture.f_118083_, pose, buffers, player.m_9236_(), 0);
            pose.m_85849_();
        }
        buffers.m_109911_();
    }
}
