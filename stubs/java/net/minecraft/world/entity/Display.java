// Plain stand-in for Minecraft 1.20.1's Display: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class Display extends Entity {
    /** The transformation read from "transformation": translation, left rotation, scale, right rotation. */
    public final Vector3f translation = new Vector3f(), scale = new Vector3f(1, 1, 1);
    public final Quaternionf leftRotation = new Quaternionf(), rightRotation = new Quaternionf();
    private final CompoundTag settings = new CompoundTag();
    private static final String[] FLOATS = { "width", "height", "view_range", "shadow_radius", "shadow_strength" };
    private static final String[] INTS = { "interpolation_duration", "start_interpolation" };

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        f_19794_ = true;
    }

    /**
     * Defines no synched data, whereas Minecraft's Display keeps its transformation and render
     * settings in synched entity data.
     */
    @Override
    protected void m_8097_() {}

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Only the four-part form is read, and lists of the wrong length are skipped; Minecraft's
        // codec also accepts a 16-float matrix.
        if (tag.m_128425_("transformation", 10)) {
            CompoundTag t = tag.m_128469_("transformation");
            read(t.m_128437_("translation", 5), translation);
            read(t.m_128437_("scale", 5), scale);
            read(t.m_128437_("left_rotation", 5), leftRotation);
            read(t.m_128437_("right_rotation", 5), rightRotation);
        }
        // Billboard, brightness and glow_color_override are not kept, though Minecraft reads them.
        for (String key : FLOATS) if (tag.m_128425_(key, 99)) settings.m_128350_(key, tag.m_128457_(key));
        for (String key : INTS) if (tag.m_128425_(key, 99)) settings.m_128405_(key, tag.m_128451_(key));
    }
    @Override
    protected void m_7380_(CompoundTag tag) {
        CompoundTag t = new CompoundTag();
        t.m_128365_("translation", floats(translation.x, translation.y, translation.z));
        t.m_128365_("scale", floats(scale.x, scale.y, scale.z));
        t.m_128365_("left_rotation", floats(leftRotation.x, leftRotation.y, leftRotation.z, leftRotation.w));
        t.m_128365_("right_rotation", floats(rightRotation.x, rightRotation.y, rightRotation.z, rightRotation.w));
        tag.m_128365_("transformation", t);
        tag.m_128391_(settings);
    }

    private static void read(ListTag list, Vector3f into) { if (list.size() == 3) into.set(list.m_128775_(0), list.m_128775_(1), list.m_128775_(2)); }
    private static void read(ListTag list, Quaternionf into) { if (list.size() == 4) into.set(list.m_128775_(0), list.m_128775_(1), list.m_128775_(2), list.m_128775_(3)); }
    private static ListTag floats(float... values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(net.minecraft.nbt.FloatTag.m_128566_(v));
        return list;
    }

    public static class BlockDisplay extends Display {
        private BlockState blockState = Blocks.f_50016_.m_49966_();

        public BlockDisplay(EntityType<?> type, Level level) { super(type, level); }

        /** getBlockState() */
        public BlockState m_269134_() { return blockState; }

        @Override
        protected void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            if (tag.m_128425_("block_state", 10)) blockState = NbtUtils.m_247651_(m_9236_().m_246945_(Registries.f_256747_), tag.m_128469_("block_state"));
        }
        @Override
        protected void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128365_("block_state", NbtUtils.m_129202_(blockState));
        }
    }
}
