// Plain stand-in for Minecraft 1.20.1's DamageType: only the members this mod calls.
package net.minecraft.world.damagesource;

/** msgId is the death-message key part, exhaustion the food exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
}
