// Plain stand-in for Forge 47's EventPriority: listeners run in declaration order.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
