// Plain stand-in for Minecraft 1.20.1's Camera: eye position and orientation of the viewing entity.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.f_82478_;
    private BlockPos blockPosition = BlockPos.f_121853_;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0F, 0F, 1F), up = new Vector3f(0F, 1F, 0F), left = new Vector3f(1F, 0F, 0F);
    private boolean detached;

    /** setup(level, entity, detached, mirror, partialTick): at the entity's interpolated eye */
    public void m_90575_(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        m_90572_(entity.m_5675_(partialTick) + (mirror ? 180F : 0F), mirror ? -entity.m_5686_(partialTick) : entity.m_5686_(partialTick));
        Vec3 eye = entity.m_20299_(partialTick);
        // The eye moves back exactly four blocks along the look vector; Minecraft shortens that
        // distance when blocks are in the way.
        if (detached) eye = eye.m_82520_(-forwards.x() * 4D, -forwards.y() * 4D, -forwards.z() * 4D);
        m_90584_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
    }

    /** setRotation(yRot, xRot) */
    protected void m_90572_(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0F);
        forwards.set(0F, 0F, 1F).rotate(rotation);
        up.set(0F, 1F, 0F).rotate(rotation);
        left.set(1F, 0F, 0F).rotate(rotation);
    }

    /** setPosition(x, y, z) */
    protected void m_90584_(double x, double y, double z) {
        position = new Vec3(x, y, z);
        blockPosition = BlockPos.m_274561_(x, y, z);
    }

    /** getPosition() */
    public Vec3 m_90583_() { return position; }
    /** getBlockPosition() */
    public BlockPos m_90588_() { return blockPosition; }
    /** getXRot() */
    public float m_90589_() { return xRot; }
    /** getYRot() */
    public float m_90590_() { return yRot; }
    /** rotation() */
    public Quaternionf m_253121_() { return rotation; }
    /** getLookVector() */
    public Vector3f m_253058_() { return forwards; }
    /** getUpVector() */
    public Vector3f m_253028_() { return up; }
    /** getLeftVector() */
    public Vector3f m_253075_() { return left; }
    /** getEntity() */
    public Entity m_90592_() { return entity; }
    /** isInitialized() */
    public boolean m_90593_() { return initialized; }
    /** isDetached() */
    public boolean m_90594_() { return detached; }

    /** getFluidInCamera(): the fog kind of the fluid the eye is in */
    public FogType m_167685_() {
        if (!initialized || level == null) return FogType.NONE;
        // Any non-empty fluid gives WATER here, lava included, and POWDER_SNOW never appears;
        // Minecraft returns LAVA, WATER or POWDER_SNOW.
        return level.m_6425_(blockPosition).m_76178_() ? FogType.NONE : FogType.WATER;
    }
}
