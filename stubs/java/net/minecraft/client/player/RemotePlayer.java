// Plain stand-in for Minecraft 1.20.1's RemotePlayer: the client copy of another player.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, UUID id, String name) { super(level, id, name); }
}
