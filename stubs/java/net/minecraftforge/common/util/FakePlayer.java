// Plain stand-in for Forge 47's FakePlayer: a server player with no connection.
package net.minecraftforge.common.util;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, UUID id, String name) { super(level.m_7654_(), level, id, name); }

    @Override
    public void m_213846_(Component message) {}
    @Override
    public void m_5661_(Component message, boolean actionBar) {}
    @Override
    public void m_8119_() {}
}
