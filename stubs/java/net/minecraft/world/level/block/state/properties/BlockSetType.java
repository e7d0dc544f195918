// Plain stand-in for Minecraft 1.20.1's BlockSetType: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** name, canOpenByHand, doorClose (f_271502_), doorOpen (f_271141_) */
public record BlockSetType(String name, boolean canOpenByHand, SoundEvent f_271502_, SoundEvent f_271141_) {
    /** OAK */
    public static final BlockSetType f_271198_ = wood("oak");
    public static final BlockSetType IRON = new BlockSetType("iron", false, sound("block.iron_door.close"), sound("block.iron_door.open"));
    /**
     * Cherry, bamboo, crimson and warped share the plain wooden door sounds here; the game gives
     * them their own door sounds.
     */
    public static final BlockSetType SPRUCE = wood("spruce"), BIRCH = wood("birch"), JUNGLE = wood("jungle"), ACACIA = wood("acacia"),
            DARK_OAK = wood("dark_oak"), MANGROVE = wood("mangrove"), CHERRY = wood("cherry"), BAMBOO = wood("bamboo"),
            CRIMSON = wood("crimson"), WARPED = wood("warped");

    private static BlockSetType wood(String name) {
        return new BlockSetType(name, true, sound("block.wooden_door.close"), sound("block.wooden_door.open"));
    }
    private static SoundEvent sound(String path) { return SoundEvent.m_262824_(new ResourceLocation(path)); }
}
