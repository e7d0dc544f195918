// Plain stand-in for Minecraft 1.20.1's RenderStateShard: named render state pieces.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected final String f_110133_;
    private final Runnable setup;
    private final Runnable clear;

    /** no transparency */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", RenderSystem::disableBlend, () -> { });
    /** translucent transparency */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", RenderSystem::enableBlend, RenderSystem::disableBlend);
    /** no culling */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** culling */
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    /** lightmap on */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    /** lightmap off */
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(false);
    /** overlay on */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    /** overlay off */
    protected static final OverlayStateShard f_110155_ = new OverlayStateShard(false);
    /** colour and depth write */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    /** colour write only */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    /** no shader */
    protected static final ShaderStateShard f_173096_ = new ShaderStateShard(() -> null);

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setup = setup;
        this.clear = clear;
    }

    /** setupRenderState() */
    public void m_110185_() { setup.run(); }

    /** clearRenderState() */
    public void m_110188_() { clear.run(); }

    @Override
    public String toString() { return f_110133_; }

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;

        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> { if (!cull) RenderSystem.disableCull(); }, RenderSystem::enableCull, cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        /**
         * Setup and clear do nothing here and the flag is only stored, whereas the game turns the
         * lightmap texture on and off.
         */
        public LightmapStateShard(boolean lightmap) { super("lightmap", () -> { }, () -> { }, lightmap); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) { super("overlay", () -> { }, () -> { }, overlay); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            // The colour flag is ignored, whereas the game also masks colour writes when colour is
            // off and restores both masks on clear.
            super("write_mask_state", () -> { if (!depth) RenderSystem.depthMask(false); }, () -> RenderSystem.depthMask(true));
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> RenderSystem.setShader(shader), () -> { });
            this.shader = Optional.of(shader);
        }

        public ShaderStateShard() {
            super("shader", () -> { }, () -> { });
            this.shader = Optional.empty();
        }

        /** The shader this shard sets, null while none is loaded. */
        public ShaderInstance shader() { return shader.map(Supplier::get).orElse(null); }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setup, Runnable clear) { super("texture", setup, clear); }

        /** cutoutTexture() */
        protected Optional<ResourceLocation> m_142706_() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        protected final boolean blur;
        protected final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            // This only binds the texture to unit 0; blur and mipmap are stored but never applied,
            // whereas the game sets the texture's filter from them.
            super(() -> RenderSystem.setShaderTexture(0, texture), () -> { });
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        protected Optional<ResourceLocation> m_142706_() { return texture; }

        @Override
        public String toString() { return f_110133_ + "[" + texture.get() + "]"; }
    }
}
