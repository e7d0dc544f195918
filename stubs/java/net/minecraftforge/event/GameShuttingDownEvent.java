// Plain stand-in for Forge 47's GameShuttingDownEvent.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class GameShuttingDownEvent extends Event {
    public GameShuttingDownEvent() {}
}
