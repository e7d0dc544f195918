// Plain stand-in for Minecraft 1.20.1's CreativeModeTab (Forge builder): only the members this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }

    /** displayItems(parameters, output) */
    public interface DisplayItemsGenerator { void m_257865_(ItemDisplayParameters parameters, Output output); }

    public interface Output {
        /** accept(ItemStack, TabVisibility) */
        void m_246342_(ItemStack stack, TabVisibility visibility);
        /** accept(ItemStack) / accept(ItemLike) */
        default void m_246342_(ItemStack stack) { m_246342_(stack, TabVisibility.PARENT_AND_SEARCH_TABS); }
        default void m_246326_(ItemLike item) { m_246342_(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS); }
    }

    /** ItemDisplayParameters(hasPermissions) */
    public record ItemDisplayParameters(boolean f_268709_) {}

    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    CreativeModeTab(Builder builder) {
        displayName = builder.displayName;
        iconGenerator = builder.iconGenerator;
        displayItemsGenerator = builder.displayItemsGenerator;
    }

    /** Forge: CreativeModeTab.builder() */
    public static Builder builder() { return new Builder(); }
    /** getDisplayName() / getIconItem() */
    public Component m_40786_() { return displayName; }
    /**
     * The game builds the icon once and keeps it, but here the supplier runs on every call.
     */
    public ItemStack m_40787_() { return iconGenerator.get(); }
    /** buildContents(parameters): runs the generator, then Forge's BuildCreativeModeTabContentsEvent */
    public void m_269498_(ItemDisplayParameters parameters) {
        MutableHashedLinkedMap<ItemStack, TabVisibility> entries = new MutableHashedLinkedMap<>();
        // Forge's output throws for a stack whose count is not 1 or one already added, but
        // entries::put checks neither.
        displayItemsGenerator.m_257865_(parameters, entries::put);
        ResourceKey<CreativeModeTab> key = BuiltInRegistries.f_279662_.m_7854_(this).orElse(null);
        net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus().post(new BuildCreativeModeTabContentsEvent(this, key, entries));
        displayItems.clear();
        // Search-only entries are dropped, whereas the game keeps them in a separate search list
        // that this stub does not have.
        for (Map.Entry<ItemStack, TabVisibility> entry : entries) if (entry.getValue() != TabVisibility.SEARCH_TAB_ONLY) displayItems.add(entry.getKey());
    }
    /** getDisplayItems() */
    public Collection<ItemStack> m_260957_() { return displayItems; }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> {};

        /** title(Component) / icon(Supplier) / displayItems(generator) / build() */
        public Builder m_257941_(Component title) { displayName = title; return this; }
        public Builder m_257737_(Supplier<ItemStack> icon) { iconGenerator = icon; return this; }
        public Builder m_257501_(DisplayItemsGenerator generator) { displayItemsGenerator = generator; return this; }
        public CreativeModeTab m_257652_() { return new CreativeModeTab(this); }
    }
}
