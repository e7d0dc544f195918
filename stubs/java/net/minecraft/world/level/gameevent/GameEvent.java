// Plain stand-in for Minecraft 1.20.1's GameEvent: only the members this mod calls.
package net.minecraft.world.level.gameevent;

/** A named vibration event; levels only record that it happened. */
public class GameEvent {
    /** BLOCK_CLOSE */
    public static final GameEvent f_157793_ = new GameEvent("block_close");
    /** BLOCK_OPEN */
    public static final GameEvent f_157796_ = new GameEvent("block_open");
    private final String name;

    /**
     * No notification radius is kept, unlike Minecraft's game events, which each carry one.
     */
    public GameEvent(String name) { this.name = name; }

    /** getName() */
    public String m_157821_() { return name; }
    @Override public String toString() { return "Game Event{ " + name + "}"; }
}
