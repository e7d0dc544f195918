// Plain stand-in for Minecraft 1.20.1's MultiBufferSource: hands out a vertex sink per RenderType and counts what was drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer(type) */
    VertexConsumer m_6299_(RenderType type);

    /** immediate(builder) */
    static BufferSource m_109898_(BufferBuilder builder) { return new BufferSource(builder, Map.of()); }

    /** immediateWithBuffers(fixed, fallback) */
    static BufferSource m_109900_(Map<RenderType, BufferBuilder> fixed, BufferBuilder fallback) { return new BufferSource(fallback, fixed); }

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;
        private final Map<RenderType, BufferBuilder> open = new LinkedHashMap<>();
        private final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

        protected BufferSource(BufferBuilder fallback, Map<RenderType, BufferBuilder> fixed) {
            this.f_109904_ = fallback;
            this.f_109905_ = fixed;
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each render type gets its own new builder, and every layer stays open until a batch
            // ends; the fixed map and fallback builder are never used. The game shares the
            // fallback builder between non-fixed types and ends the previous batch when another
            // type is requested.
            return open.computeIfAbsent(type, t -> {
                BufferBuilder builder = new BufferBuilder(t.m_110507_());
                builder.m_166779_(t.m_173186_(), t.m_110508_());
                return builder;
            });
        }

        /** endLastBatch() */
        public void m_173043_() { m_109911_(); }

        /** endBatch(): draws every open layer */
        public void m_109911_() {
            for (RenderType type : new java.util.ArrayList<>(open.keySet())) m_109912_(type);
        }

        /** endBatch(type): draws that layer with its render state */
        public void m_109912_(RenderType type) {
            BufferBuilder builder = open.remove(type);
            if (builder == null) return;
            int count = builder.m_231175_().vertexCount();
            type.m_110185_();
            RenderSystem.count(type.toString(), count);
            type.m_110188_();
            drawn.merge(type, count, Integer::sum);
        }

        /** Vertices drawn through this source by render type (flushed batches only). */
        public Map<RenderType, Integer> drawn() { return Map.copyOf(drawn); }

        /** Vertices drawn or pending for one render type. */
        public int count(RenderType type) {
            BufferBuilder pending = open.get(type);
            return drawn.getOrDefault(type, 0) + (pending == null ? 0 : pending.vertexCount());
        }
    }
}
