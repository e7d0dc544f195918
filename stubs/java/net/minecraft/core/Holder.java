// Plain stand-in for Minecraft 1.20.1's Holder: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Here is(tag) asks the tag key about the entry's id, while Minecraft's references check the tags
 * bound to them.
 */
public interface Holder<T> {
    /** value() */
    T m_203334_();
    /** unwrapKey() */
    Optional<ResourceKey<T>> m_203543_();
    /** is(tag) */
    default boolean m_203656_(TagKey<T> tag) { return m_203543_().map(k -> tag.contains(k.m_135782_())).orElse(false); }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        /** key() */
        public ResourceKey<T> m_205785_() { return key; }
        public T m_203334_() { return value; }
        public Optional<ResourceKey<T>> m_203543_() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
