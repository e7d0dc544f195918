// Plain stand-in for Minecraft 1.20.1's Component: only the members this mod calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message {
    /** getContents() */
    ComponentContents m_214077_();
    /** getSiblings() */
    List<Component> m_7360_();

    /** getString(): the plain text of this and its siblings */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }

    /** literal(text) */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    /** translatable(key) */
    static MutableComponent m_237115_(String key) { return new MutableComponent(new TranslatableContents(key)); }
    /** empty() */
    static MutableComponent m_237119_() { return new MutableComponent(ComponentContents.f_237124_); }
}
