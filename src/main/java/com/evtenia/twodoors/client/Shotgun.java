/*
 * Controls how the shotgun is held and drawn on the client. The HOLD arm pose reaches the game
 * only through EXTENSIONS, for the hand that heldHand picks, and aim points both arms along the
 * rotation of model.f_102808_. renderHands takes over first-person hand drawing whenever the
 * shotgun is in either hand. It draws the item once with a recoil kick, then draws both arms
 * gripping it through renderGrip. renderGrip reposes a part of the shared player model and puts it
 * back afterwards.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenia.twodoors.Doors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Client-only holding pose for the Shotgun. */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "twodoors")
public final class Shotgun {
    private Shotgun() {}

    /**
     * The true flag marks the pose two-handed, so one pose sets both arms through aim.
     */
    private static final HumanoidModel.ArmPose HOLD = HumanoidModel.ArmPose.create("TWO_DOORS_SHOTGUN", true,
            (model, entity, arm) -> aim(model, arm));

    public static final IClientItemExtensions EXTENSIONS = new IClientItemExtensions() {
        @Override
        public HumanoidModel.ArmPose getArmPose(LivingEntity living, InteractionHand hand, ItemStack stack) {
            // Only the hand that heldHand picks gets HOLD, so with a shotgun in both hands the off
            // hand gets null.
            return stack.m_150930_(Doors.SHOTGUN.get()) && heldHand(living) == hand ? HOLD : null;
        }
    };

    /**
     * The main hand is checked first and wins when both hands hold a shotgun. The result is null
     * when neither does.
     */
    public static InteractionHand heldHand(LivingEntity living) {
        if (living.m_21205_().m_150930_(Doors.SHOTGUN.get())) {
            return InteractionHand.MAIN_HAND;
        }
        return living.m_21206_().m_150930_(Doors.SHOTGUN.get()) ? InteractionHand.OFF_HAND : null;
    }

    /** True when {@code arm} is the supporting arm of a player holding the shotgun. */
    public static boolean supportHandItem(LivingEntity living, HumanoidArm arm) {
        if (!(living instanceof Player)) {
            return false;
        }
        InteractionHand hand = heldHand(living);
        if (hand == null) {
            return false;
        }
        // Holding in the main hand uses the arm m_5737_ returns, and the off hand uses its
        // opposite via m_20828_.
        HumanoidArm trigger = hand == InteractionHand.MAIN_HAND ? living.m_5737_()
                : living.m_5737_().m_20828_();
        // Every arm other than the trigger arm is the support. For example, a main-hand hold with
        // RIGHT as the trigger arm returns true only for LEFT.
        return arm != trigger;
    }

    private static void aim(HumanoidModel<?> model, HumanoidArm worldArm) {
        boolean right = worldArm == HumanoidArm.RIGHT;
        ModelPart trigger = right ? model.f_102811_ : model.f_102812_;
        ModelPart support = right ? model.f_102812_ : model.f_102811_;

        // The trigger arm follows f_102808_'s pitch less a quarter turn, pointing it forward, and
        // copies its yaw.
        trigger.f_104203_ = model.f_102808_.f_104203_ - 1.5707964F;
        trigger.f_104204_ = model.f_102808_.f_104204_;
        trigger.f_104205_ = 0F;

        // The support arm is lowered a little less than the trigger arm and yawed 0.75 toward the
        // trigger side, positive for a right trigger and negative for a left one.
        support.f_104203_ = model.f_102808_.f_104203_ - 1.45F;
        support.f_104204_ = model.f_102808_.f_104204_ + (right ? 0.75F : -0.75F);
        support.f_104205_ = 0F;
    }

    @SubscribeEvent
    public static void renderHands(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // No player, or m_5833_ true, leaves vanilla hand drawing untouched.
        if (player == null || player.m_5833_()) {
            return;
        }
        InteractionHand heldHand = heldHand(player);
        if (heldHand == null) {
            return;
        }
        // The event is cancelled for both hands once the shotgun is held, so the other hand's item
        // and arm are never drawn. Only the matching hand's event goes on to draw.
        event.setCanceled(true);
        if (event.getHand() != heldHand || !event.getItemStack().m_150930_(Doors.SHOTGUN.get())) {
            return;
        }

        HumanoidArm trigger = heldHand == InteractionHand.MAIN_HAND ? player.m_5737_()
                : player.m_5737_().m_20828_();
        // side mirrors every x offset, giving -1 for a left trigger arm.
        boolean left = trigger == HumanoidArm.LEFT;
        float side = left ? -1F : 1F;
        float attack = player.m_36335_()
                .m_41521_(Doors.SHOTGUN.get(), event.getPartialTick());
        // kick stays 0 until attack reaches 0.72, then rises linearly to 1 at 1.0. For example,
        // attack 0.86 gives 0.5, which adds 0.0125 upward and 0.045 backward in the next
        // translation.
        float kick = Mth.m_14036_((attack - 0.72F) / 0.28F, 0F, 1F);
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // This outer push carries the equip drop and the kick to both the item and the grips, and
        // is popped at the end.
        pose.m_85837_(0D, -event.getEquipProgress() * 0.5D + kick * 0.025D, kick * 0.09D);
        pose.m_85836_();
        // The inner push places only the item and is popped right after, so the grips use the
        // outer transform alone.
        pose.m_85837_(side * 0.23D, -0.31D, -0.44D);
        minecraft.m_91291_().m_269491_(player, event.getItemStack(), left
                ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                left, pose, event.getMultiBufferSource(), player.m_9236_(), event.getPackedLight(),
                OverlayTexture.f_118083_, player.m_19879_());
        pose.m_85849_();
        // When m_20145_ is true, only the shotgun is drawn and no arms.
        if (!player.m_20145_()) {
            // Draws both of the player's arms gripping the shotgun.
            renderGrip(player, trigger, pose, event.getMultiBufferSource(), event.getPackedLight(),
                    side * 0.23F, -0.365F, -0.50F, side * 0.58F, -0.78F, 0.10F);
            // The support arm grips farther forward (z -0.82), with its wrist point crossing to
            // the opposite side.
            renderGrip(player, trigger.m_20828_(), pose, event.getMultiBufferSource(), event.getPackedLight(),
                    side * 0.20F, -0.355F, -0.82F, -side * 0.55F, -0.72F, 0.05F);
        }
        pose.m_85849_();
    }

    /**
     * Draws one arm and its sleeve with the arm's end at (x, y, z). The arm is turned so the
     * model's +Y axis runs along the vector from the wrist point to that grip point. The cast
     * requires the entity renderer for this player to be a PlayerRenderer.
     */
    private static void renderGrip(AbstractClientPlayer player, HumanoidArm arm, PoseStack pose,
            MultiBufferSource buffers, int light, float x, float y, float z,
            float wristX, float wristY, float wristZ) {
        PlayerRenderer renderer = (PlayerRenderer) Minecraft.m_91087_().m_91290_()
                .m_114382_(player);
        PlayerModel<AbstractClientPlayer> model = renderer.m_7200_();
        boolean right = arm == HumanoidArm.RIGHT;
        ModelPart hand = right ? model.f_102811_ : model.f_102812_;
        ModelPart sleeve = right ? model.f_103375_ : model.f_103374_;
        // The pose and visibility are saved because the model is shared with other rendering. The
        // finally block restores them even if drawing throws.
        PartPose oldHand = hand.m_171308_();
        PartPose oldSleeve = sleeve.m_171308_();
        boolean oldHandVisible = hand.f_104207_;
        boolean oldSleeveVisible = sleeve.f_104207_;

        pose.m_85836_();
        pose.m_252880_(x, y, z);
        Vector3f direction = new Vector3f(x - wristX, y - wristY, z - wristZ).normalize();
        pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0F, 1F, 0F), direction));
        // A "slim" model gets half the sideways offset, so a wide right arm shifts +1/16 and a
        // slim one +1/32 before the 0.5625 drop.
        float armWidth = player.m_108564_().equals("slim") ? 0.5F : 1F;
        pose.m_252880_(-(right ? -1F : 1F) * armWidth / 16F, -0.5625F, 0F);
        try {
            // Zeroing the part's position and rotation leaves the pose stack alone to place the
            // arm.
            hand.m_104227_(0F, 0F, 0F);
            hand.m_171327_(0F, 0F, 0F);
            hand.f_104207_ = true;
            // The sleeve takes the hand's pose through m_104315_ and is shown only if m_36170_
            // reports that sleeve part enabled.
            sleeve.m_104315_(hand);
            sleeve.f_104207_ = player.m_36170_(right ? PlayerModelPart.RIGHT_SLEEVE : PlayerModelPart.LEFT_SLEEVE);
            hand.m_104301_(pose, buffers.m_6299_(RenderType.m_110446_(player.m_108560_())), light,
                    OverlayTexture.f_118083_);
            sleeve.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), light,
                    OverlayTexture.f_118083_);
        } finally {
            hand.m_171322_(oldHand);
            sleeve.m_171322_(oldSleeve);
            hand.f_104207_ = oldHandVisible;
            sleeve.f_104207_ = oldSleeveVisible;
            pose.m_85849_();
        }
    }
}
