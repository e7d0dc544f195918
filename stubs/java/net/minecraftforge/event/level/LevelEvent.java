// Plain stand-in for Forge 47's LevelEvent: events about a level.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    private final LevelAccessor level;

    public LevelEvent(LevelAccessor level) { this.level = level; }

    public LevelAccessor getLevel() { return level; }

    /** Fired when a new world picks its spawn; cancelling keeps the game from picking one. */
    @Cancelable
    public static class CreateSpawnPosition extends LevelEvent {
        /**
         * Takes only the level in this stub, while Forge's CreateSpawnPosition also takes the
         * level's ServerLevelData settings and exposes them through getSettings.
         */
        public CreateSpawnPosition(LevelAccessor level) { super(level); }
    }
}
