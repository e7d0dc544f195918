// Plain stand-in for Minecraft 1.20.1's AbstractClientPlayer: a player in a client level, with its skin.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** clientLevel */
    public final ClientLevel f_108545_;

    public AbstractClientPlayer(ClientLevel level, UUID id, String name) {
        super(level, net.minecraft.core.BlockPos.f_121853_, 0F, id, name);
        this.f_108545_ = level;
    }

    /** getSkinTextureLocation(): the default skin of the profile's model */
    public ResourceLocation m_108560_() {
        return new ResourceLocation("minecraft", "textures/entity/player/" + (m_108564_().equals("slim") ? "slim" : "wide") + "/steve.png");
    }

    /** getModelName(): "default" (wide arms) or "slim" */
    public String m_108564_() { return (m_20148_().hashCode() & 1) == 1 ? "slim" : "default"; }

    /**
     * Fixed false, unlike Minecraft, which reads spectator and, below, creative from the player's
     * tab list entry.
     */
    @Override
    public boolean m_5833_() { return false; }

    @Override
    public boolean m_7500_() { return false; }
}
