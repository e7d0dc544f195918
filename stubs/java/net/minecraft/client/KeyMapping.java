// Plain stand-in for Minecraft 1.20.1's KeyMapping: a named key that is held down or not.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clicks;

    public KeyMapping(String name) { this.name = name; }

    /** getName() */
    public String m_90860_() { return name; }

    /** isDown() */
    public boolean m_90857_() { return down; }

    /** setDown(down): pressing also counts one click */
    public void m_7249_(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    /** consumeClick() */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
