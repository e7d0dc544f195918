// Plain stand-in for Forge 47's ForgeSpawnEggItem: a spawn egg whose entity type is resolved late.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.SpawnEggItem;

public class ForgeSpawnEggItem extends SpawnEggItem {
    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight, Properties properties) {
        super(null, background, highlight, properties);
        this.typeSupplier = type;
    }

    /**
     * Ignores tag, unlike Forge, which first reads an EntityTag id from it and only then falls
     * back to the supplier.
     */
    @Override
    public EntityType<?> m_43228_(CompoundTag tag) { return typeSupplier.get(); }
}
