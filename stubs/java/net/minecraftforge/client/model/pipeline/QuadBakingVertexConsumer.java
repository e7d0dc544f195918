// Plain stand-in for Forge 47's QuadBakingVertexConsumer: turns each four vertices into a BakedQuad.
package net.minecraftforge.client.model.pipeline;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Consumer;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public class QuadBakingVertexConsumer implements VertexConsumer {
    private final Consumer<BakedQuad> quadConsumer;
    private int[] quadData = new int[BakedQuad.STRIDE * 4];
    private int vertexIndex;
    private int tintIndex = -1;
    private Direction direction = Direction.DOWN;
    private TextureAtlasSprite sprite;
    private boolean shade = true;
    private boolean hasAmbientOcclusion = true;

    public QuadBakingVertexConsumer(Consumer<BakedQuad> quadConsumer) { this.quadConsumer = quadConsumer; }

    private int at(int element) { return vertexIndex * BakedQuad.STRIDE + element; }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        quadData[at(0)] = Float.floatToRawIntBits((float) x);
        quadData[at(1)] = Float.floatToRawIntBits((float) y);
        quadData[at(2)] = Float.floatToRawIntBits((float) z);
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        quadData[at(3)] = (a & 255) << 24 | (b & 255) << 16 | (g & 255) << 8 | (r & 255);
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        quadData[at(4)] = Float.floatToRawIntBits(u);
        quadData[at(5)] = Float.floatToRawIntBits(v);
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) { return this; }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        quadData[at(6)] = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        quadData[at(7)] = ((int) (x * 127) & 255) | ((int) (y * 127) & 255) << 8 | ((int) (z * 127) & 255) << 16;
        return this;
    }

    @Override
    public void m_5752_() {
        if (++vertexIndex != 4) return;
        quadConsumer.accept(new BakedQuad(quadData, tintIndex, direction, sprite, shade, hasAmbientOcclusion));
        vertexIndex = 0;
        quadData = new int[BakedQuad.STRIDE * 4];
    }

    @Override public void m_7404_(int r, int g, int b, int a) { }
    @Override public void m_141991_() { }

    public void setTintIndex(int tintIndex) { this.tintIndex = tintIndex; }
    public void setDirection(Direction direction) { this.direction = direction; }
    public void setSprite(TextureAtlasSprite sprite) { this.sprite = sprite; }
    public void setShade(boolean shade) { this.shade = shade; }
    public void setHasAmbientOcclusion(boolean hasAmbientOcclusion) { this.hasAmbientOcclusion = hasAmbientOcclusion; }
}
