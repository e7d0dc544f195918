// Plain stand-in for Minecraft 1.20.1's SignText: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** Four immutable lines of sign text. */
public class SignText {
    /**
     * Holds only raw lines, with no filtered copy, colour or glow, unlike Minecraft's SignText.
     */
    private final Component[] messages;

    public SignText() { this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()}); }
    private SignText(Component[] messages) { this.messages = messages; }

    /** getMessage(line, filtered) */
    public Component m_277138_(int line, boolean filtered) { return messages[line]; }
    /** setMessage(line, text) */
    public SignText m_276913_(int line, Component text) {
        Component[] copy = messages.clone();
        copy[line] = text;
        return new SignText(copy);
    }
    /** getMessages(filtered) */
    public Component[] m_276945_(boolean filtered) { return messages.clone(); }
}
