// Plain stand-in for Minecraft 1.20.1's CommandSourceStack: only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command: feedback goes to the player's chat, or to standard output for the console. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here"));
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final String name;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, String name, int permission) {
        this.server = server; this.level = level; this.position = position; this.entity = entity; this.name = name; this.permission = permission;
    }

    /** The source of a player: their level, position and permission level. */
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.m_20194_(), player.m_284548_(), player.m_20182_(), player, player.m_6302_(), player.m_8088_());
    }

    /** getServer() */
    public MinecraftServer m_81377_() { return server; }
    /** getLevel() */
    public ServerLevel m_81372_() { return level; }
    /** getPosition() */
    public Vec3 m_81371_() { return position; }
    /** getEntity() */
    public Entity m_81373_() { return entity; }
    /** getTextName() */
    public String m_81368_() { return name; }
    /** isPlayer() */
    public boolean m_230897_() { return entity instanceof ServerPlayer; }
    /** getPlayer() */
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }
    @Override public boolean m_6761_(int level) { return permission >= level; }
    /** withPermission(level) */
    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(server, this.level, position, entity, name, level); }

    /** sendSuccess(message, broadcastToOps) */
    public void m_288197_(Supplier<Component> message, boolean broadcast) { send(message.get()); }
    /** sendFailure(message) */
    public void m_81352_(Component message) { send(message); }
    /** sendSystemMessage(message) */
    public void m_243053_(Component message) { send(message); }

    /**
     * Every message goes straight to the player or to standard output, and the broadcast flag of
     * sendSuccess is dropped. Minecraft also relays such messages to online operators when that
     * flag is true, and it sends nothing for a silent source.
     */
    private void send(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else System.out.println("[" + name + "] " + message.getString());
    }

    @Override public Collection<String> m_5982_() {
        List<String> out = new ArrayList<>();
        if (server != null) for (ServerPlayer p : server.m_6846_().m_11314_()) out.add(p.m_6302_());
        return out;
    }
}
