// Plain stand-in for Minecraft 1.20.1's ComponentContents: only the members this mod calls.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** EMPTY */
    ComponentContents f_237124_ = new ComponentContents() {
        public String text() { return ""; }
        @Override public String toString() { return "empty"; }
    };

    /** The plain text of this part (plain stand-in for the game's visit). */
    String text();
}
