// Plain stand-in for Minecraft 1.20.1's Input: movement keys and the impulses they give.
package net.minecraft.client.player;

import net.minecraft.client.Options;

public class Input {
    /** leftImpulse, forwardImpulse */
    public float f_108566_, f_108567_;
    /** up, down, left, right, jumping, shiftKeyDown */
    public boolean f_108568_, f_108569_, f_108570_, f_108571_, f_108572_, f_108573_;
    private final Options options;

    public Input(Options options) { this.options = options; }

    /** tick(slowDown, slowFactor): reads the held movement keys */
    public void m_214106_(boolean slowDown, float slowFactor) {
        // Minecraft's base Input reads no keys, its tick being empty and KeyboardInput doing this;
        // here the base class reads them.
        f_108568_ = options.f_92085_.m_90857_();
        f_108569_ = options.f_92087_.m_90857_();
        f_108570_ = options.f_92086_.m_90857_();
        f_108571_ = options.f_92088_.m_90857_();
        f_108572_ = options.f_92089_.m_90857_();
        f_108573_ = options.f_92090_.m_90857_();
        f_108567_ = f_108568_ == f_108569_ ? 0F : f_108568_ ? 1F : -1F;
        f_108566_ = f_108570_ == f_108571_ ? 0F : f_108570_ ? 1F : -1F;
        if (slowDown) {
            f_108566_ *= slowFactor;
            f_108567_ *= slowFactor;
        }
    }

    /** hasForwardImpulse() */
    public boolean m_108577_() { return f_108567_ > 1.0E-5F; }
}
