// Plain stand-in for Minecraft 1.20.1's DamageSources: the damage types keyed by minecraft:<name>; only the members this mod calls.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final Map<String, Holder<DamageType>> TYPES = new ConcurrentHashMap<>();

    /** The holder of the damage type minecraft:<name> (msgId = name in camel case, exhaustion 0.1). */
    public static Holder<DamageType> type(String name) {
        // Every type built here gets exhaustion 0.1 and a camel-cased msgId, while vanilla gives
        // fall, starve and out_of_world exhaustion 0 and uses the msgIds mob and player for
        // mob_attack and player_attack.
        return TYPES.computeIfAbsent(name, n -> new Holder.Reference<>(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(n)),
                new DamageType(camel(n), 0.1F)));
    }
    private static String camel(String n) {
        StringBuilder b = new StringBuilder();
        for (String part : n.split("_")) b.append(b.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        return b.toString();
    }
    public DamageSource source(String name) { return new DamageSource(type(name)); }
    public DamageSource source(String name, Entity entity) { return new DamageSource(type(name), entity); }

    /** fellOutOfWorld() */
    public DamageSource m_269341_() { return source("out_of_world"); }
    /** starve() */
    public DamageSource m_269064_() { return source("starve"); }
    /** fall() */
    public DamageSource m_268989_() { return source("fall"); }
    /** mobAttack(mob) */
    public DamageSource m_269333_(LivingEntity mob) { return source("mob_attack", mob); }
    /** playerAttack(player) */
    public DamageSource m_269075_(Player player) { return source("player_attack", player); }
}
