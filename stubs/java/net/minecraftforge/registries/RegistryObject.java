// Plain stand-in for Forge 47's RegistryObject: a named entry filled in when its registry is registered.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private T value;

    RegistryObject(ResourceLocation name) { this.name = name; }

    /** For host entries made outside a DeferredRegister (e.g. ForgeMod's attributes). */
    public static <T> RegistryObject<T> of(ResourceLocation name, T value) {
        RegistryObject<T> o = new RegistryObject<>(name);
        o.value = value;
        return o;
    }

    void updateReference(T value) { this.value = value; }

    @Override
    public T get() { return Objects.requireNonNull(value, () -> "Registry Object not present: " + name); }

    public ResourceLocation getId() { return name; }
}
