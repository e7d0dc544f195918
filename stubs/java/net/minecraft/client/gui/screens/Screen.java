// Plain stand-in for Minecraft 1.20.1's Screen: a full-window GUI with tick, render and close.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** width, height */
    public int f_96543_, f_96544_;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** getTitle() */
    public Component m_96636_() { return f_96539_; }

    /** init(minecraft, width, height) */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96543_ = width;
        this.f_96544_ = height;
        // Only minecraft, width and height are set before init; Minecraft also sets the font,
        // clears the widgets and focus, and triggers narration.
        m_7856_();
    }

    /** init() */
    protected void m_7856_() { }

    /** tick() */
    public void m_86600_() { }

    /** render(graphics, mouseX, mouseY, partialTick) */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    /** isPauseScreen() */
    public boolean m_7043_() { return true; }

    /** onClose() */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** removed() */
    public void m_7861_() { }
}
