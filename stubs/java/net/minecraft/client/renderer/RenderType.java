// Plain stand-in for Minecraft 1.20.1's RenderType: a named layer (format, mode, states) that vertices are counted under.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> CACHE = new ConcurrentHashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    /** format() */
    public VertexFormat m_110508_() { return format; }
    /** mode() */
    public VertexFormat.Mode m_173186_() { return mode; }
    /** bufferSize() */
    public int m_110507_() { return bufferSize; }
    /** affectsCrumbling() */
    public boolean m_110405_() { return affectsCrumbling; }
    /** The texture this layer draws with, if any. */
    public Optional<ResourceLocation> texture() { return Optional.empty(); }

    /** create(name, format, mode, bufferSize, crumbling, sort, state) */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    private static RenderType entity(String name, ResourceLocation texture, boolean translucent, boolean cull) {
        // No shader state is set, so every entity-style type made here, text and end portal
        // included, keeps the empty shader shard and the entity vertex format. In the game each of
        // these types sets its own shader, and text and end portal use their own formats.
        return CACHE.computeIfAbsent(name + ":" + texture, key -> m_173215_(name, DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, translucent,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(texture, false, false)).m_110685_(translucent ? f_110139_ : f_110134_)
                        .m_110661_(cull ? f_110158_ : f_110110_).m_110671_(f_110152_).m_110677_(f_110154_).m_110691_(true)));
    }

    private static RenderType chunk(String name, boolean translucent) {
        // No shader state is set on the chunk layers, and all four share the same buffer size,
        // unlike the game's layer-specific shaders.
        return CACHE.computeIfAbsent(name, key -> m_173215_(name, DefaultVertexFormat.f_85811_, VertexFormat.Mode.QUADS, 2097152, true, translucent,
                CompositeState.m_110628_().m_173290_(new TextureStateShard(TextureAtlas.f_118259_, false, true)).m_110685_(translucent ? f_110139_ : f_110134_)
                        .m_110671_(f_110152_).m_110691_(true)));
    }

    /** solid() chunk layer */
    public static RenderType m_110451_() { return chunk("solid", false); }
    /** cutout-mipped chunk layer */
    public static RenderType m_110457_() { return chunk("cutout_mipped", false); }
    /** cutout chunk layer */
    public static RenderType m_110463_() { return chunk("cutout", false); }
    /** translucent chunk layer */
    public static RenderType m_110466_() { return chunk("translucent", true); }
    /** The chunk layers in drawing order. */
    public static List<RenderType> m_110506_() { return List.of(m_110451_(), m_110457_(), m_110463_(), m_110466_()); }

    /** entity solid(texture) */
    public static RenderType m_110446_(ResourceLocation texture) { return entity("entity_solid", texture, false, true); }
    /** entity cutout(texture) */
    public static RenderType m_110452_(ResourceLocation texture) { return entity("entity_cutout", texture, false, true); }
    /** entity cutout, no culling(texture) */
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture, false, false); }
    /** entity translucent(texture) */
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture, true, false); }
    /** entity translucent, emissive(texture) */
    public static RenderType m_234338_(ResourceLocation texture) { return entity("entity_translucent_emissive", texture, true, false); }
    /** entity translucent, culled(texture) */
    public static RenderType m_110467_(ResourceLocation texture) { return entity("entity_translucent_cull", texture, true, true); }
    /** end portal surface */
    public static RenderType m_173239_() { return entity("end_portal", new ResourceLocation("textures/entity/end_portal.png"), false, true); }
    /** gui: plain coloured quads of the HUD */
    public static RenderType m_285907_() {
        return CACHE.computeIfAbsent("gui", key -> m_173215_("gui", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false,
                CompositeState.m_110628_().m_110685_(f_110139_).m_110691_(false)));
    }

    /** text(texture) */
    public static RenderType m_110497_(ResourceLocation texture) { return entity("text", texture, true, false); }

    /** lines */
    public static RenderType m_110504_() {
        return CACHE.computeIfAbsent("lines", key -> m_173215_("lines", DefaultVertexFormat.f_85815_, VertexFormat.Mode.LINES, 256, false, false,
                CompositeState.m_110628_().m_110691_(false)));
    }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_), () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }

        public CompositeState state() { return state; }

        @Override
        public Optional<ResourceLocation> texture() { return state.texture.m_142706_(); }

        @Override
        public String toString() { return state.texture.m_142706_().map(t -> f_110133_ + "[" + t + "]").orElse(f_110133_); }
    }

    public static final class CompositeState {
        final EmptyTextureStateShard texture;
        final ShaderStateShard shader;
        final boolean outline;
        final List<RenderStateShard> states;

        private CompositeState(EmptyTextureStateShard texture, ShaderStateShard shader, boolean outline, List<RenderStateShard> states) {
            this.texture = texture;
            this.shader = shader;
            this.outline = outline;
            this.states = states;
        }

        public ShaderStateShard shader() { return shader; }

        /** builder() */
        public static CompositeStateBuilder m_110628_() { return new CompositeStateBuilder(); }

        public static class CompositeStateBuilder {
            private EmptyTextureStateShard texture = new EmptyTextureStateShard(() -> { }, () -> { });
            private ShaderStateShard shader = f_173096_;
            private final List<RenderStateShard> others = new ArrayList<>();

            /** setTextureState */
            public CompositeStateBuilder m_173290_(EmptyTextureStateShard texture) { this.texture = texture; return this; }
            /** setShaderState */
            public CompositeStateBuilder m_173292_(ShaderStateShard shader) { this.shader = shader; return this; }
            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(TransparencyStateShard state) { others.add(state); return this; }
            /** setCullState */
            public CompositeStateBuilder m_110661_(CullStateShard state) { others.add(state); return this; }
            /** setLightmapState */
            public CompositeStateBuilder m_110671_(LightmapStateShard state) { others.add(state); return this; }
            /** setOverlayState */
            public CompositeStateBuilder m_110677_(OverlayStateShard state) { others.add(state); return this; }
            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard state) { others.add(state); return this; }

            /** createCompositeState(outline) */
            public CompositeState m_110691_(boolean outline) {
                // The list always starts with the texture and shader shards; after them come only
                // the shards whose setters were called, in call order, and calling a setter twice
                // adds the shard twice. The game's builder keeps one field per kind, so a later
                // call replaces the earlier one, fills unset kinds with defaults and always lists
                // every kind in a fixed order.
                List<RenderStateShard> states = new ArrayList<>();
                states.add(texture);
                states.add(shader);
                states.addAll(others);
                return new CompositeState(texture, shader, outline, List.copyOf(states));
            }
        }
    }
}
