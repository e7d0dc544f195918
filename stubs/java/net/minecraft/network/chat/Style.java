// Plain stand-in for Minecraft 1.20.1's Style (only chat formats are kept): only the members this mod calls.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class Style {
    /** EMPTY */
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class));
    private final Set<ChatFormatting> formats;

    private Style(Set<ChatFormatting> formats) { this.formats = formats; }

    /** applyFormat(format) */
    public Style m_131157_(ChatFormatting f) {
        EnumSet<ChatFormatting> s = EnumSet.noneOf(ChatFormatting.class);
        // Colors pile up in the set here; the game keeps only the latest color.
        if (f != ChatFormatting.RESET) { s.addAll(formats); s.add(f); }
        return new Style(s);
    }
}
