// Plain stand-in for Minecraft 1.20.1's StringRepresentable: only the members this mod calls.
package net.minecraft.util;

public interface StringRepresentable {
    /** getSerializedName() */
    String m_7912_();
}
