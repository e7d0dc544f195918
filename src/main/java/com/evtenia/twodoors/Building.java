/*
 * Stores a model name and a cell index for one block, resolves them through Blocks into a cell and
 * its shape, and hands the pair to the renderer as Forge model data. Loading a tag reads both
 * values and rebuilds the model data, and saving writes the same two keys. The update tag and the
 * update packet both carry the saved data, so clients receive the values through the same load
 * path.
 */
package com.evtenia.twodoors;

import com.evtenia.twodoors.world.Blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

public final class Building extends BlockEntity {
    public static final ModelProperty<ModelCell> MODEL_CELL = new ModelProperty<>();

    /**
     * Stays EMPTY until the first tag load, so a fresh entity carries no MODEL_CELL value.
     */
    private ModelData modelData = ModelData.EMPTY;
    private String model = "";
    private int cell = -1;

    public Building(BlockPos pos, BlockState state) {
        super(Doors.VILLAGE_STRUCTURE_ENTITY.get(), pos, state);
    }

    public String modelName() {
        return model;
    }

    public int cellIndex() {
        return cell;
    }

    public Blocks.Model model() {
        return Blocks.model(model);
    }

    public Blocks.Cell cell() {
        var cells = model().cells();
        // Any index outside the model's cell list, including the default -1, gives null; with
        // three cells, index 3 also gives null.
        return cell >= 0 && cell < cells.size() ? cells.get(cell) : null;
    }

    public VoxelShape shape() {
        var value = cell();
        // A missing cell gives an empty shape instead of null, so callers always get a shape.
        return value == null ? Shapes.m_83040_() : value.shape();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        model = tag.m_128461_("Model");
        cell = tag.m_128451_("Cell");
        // Rebuilt on every load, so getModelData always reflects the most recently loaded pair.
        modelData = ModelData.builder().with(MODEL_CELL, new ModelCell(model, cell)).build();
        // Only on the client do the model-data refresh and the block update with flag 3 run, so
        // the renderer redraws with the new cell.
        if (f_58857_ != null && f_58857_.f_46443_) {
            requestModelDataUpdate();
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public ModelData getModelData() {
        return modelData;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("Model", model);
        tag.m_128405_("Cell", cell);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return getUpdatePacket();
    }

    public record ModelCell(String name, int index) {}
}
