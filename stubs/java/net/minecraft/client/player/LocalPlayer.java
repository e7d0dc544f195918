// Plain stand-in for Minecraft 1.20.1's LocalPlayer: the client's own player, a copy of the server player, whose input moves the server player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;

public class LocalPlayer extends AbstractClientPlayer {
    /** connection */
    public final ClientPacketListener f_108617_;
    /** input */
    public Input f_108618_;
    protected final Minecraft f_108619_;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_20148_(), serverPlayer.getGameProfileName());
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
        this.serverPlayer = serverPlayer;
        this.f_108618_ = new Input(minecraft.f_91066_);
        m_20258_(serverPlayer.m_20240_(new CompoundTag()));
        m_20234_(serverPlayer.m_19879_());
        m_20084_(serverPlayer.m_20148_());
        f_19790_ = f_19854_ = m_20185_();
        f_19791_ = f_19855_ = m_20186_();
        f_19792_ = f_19856_ = m_20189_();
    }

    /** The server player this one copies. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** The client's part of a tick: reads the movement keys, lets MovementInputUpdateEvent change them, and walks the server player by what is left; jumping on the ground gives it 0.42 upward speed. */
    public void clientTick() {
        // Unlike Minecraft, where the client player moves itself by friction and speed attributes
        // and sends its position to the server, this moves the server player straight away by a
        // flat 0.2 per unit of input, with no sprinting.
        f_108618_.m_214106_(m_6047_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        float forward = f_108618_.f_108567_, strafe = f_108618_.f_108566_;
        if (f_108618_.f_108572_ && serverPlayer.m_20096_()) serverPlayer.m_20334_(serverPlayer.m_20184_().f_82479_, 0.42D, serverPlayer.m_20184_().f_82481_);
        if (forward == 0F && strafe == 0F) return;
        double yaw = Math.toRadians(serverPlayer.m_146908_());
        double speed = 0.2D;
        double dx = (strafe * Math.cos(yaw) - forward * Math.sin(yaw)) * speed;
        double dz = (forward * Math.cos(yaw) + strafe * Math.sin(yaw)) * speed;
        serverPlayer.m_6478_(MoverType.SELF, new Vec3(dx, 0D, dz));
    }

    /** getCooldowns(): the server player's */
    @Override
    public ItemCooldowns m_36335_() { return serverPlayer.m_36335_(); }

    @Override
    public boolean m_5833_() { return serverPlayer.m_5833_(); }

    @Override
    public boolean m_7500_() { return serverPlayer.m_7500_(); }
}
