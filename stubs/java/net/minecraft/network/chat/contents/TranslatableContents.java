// Plain stand-in for Minecraft 1.20.1's TranslatableContents (no language files: the key is its own text): only the members this mod calls.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    private final String key;

    public TranslatableContents(String key) { this.key = key; }

    /** getKey() */
    public String m_237508_() { return key; }
    public String text() { return key; }
    @Override public String toString() { return "translation{key='" + key + "'}"; }
}
