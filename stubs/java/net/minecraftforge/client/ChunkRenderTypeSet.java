// Plain stand-in for Forge 47's ChunkRenderTypeSet: the chunk layers a block model draws in.
package net.minecraftforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) { this.types = types; }

    /**
     * Iterates in the order given, unlike Forge's set, which iterates in chunk layer order.
     */
    public static ChunkRenderTypeSet of(RenderType... types) { return new ChunkRenderTypeSet(new LinkedHashSet<>(List.of(types))); }

    public static ChunkRenderTypeSet none() { return of(); }

    public boolean isEmpty() { return types.isEmpty(); }

    public boolean contains(RenderType type) { return types.contains(type); }

    public List<RenderType> asList() { return List.copyOf(types); }

    @Override
    public Iterator<RenderType> iterator() { return types.iterator(); }
}
