/*
 * Holds one portal's shape and destination, plus the math other code runs on it. rayTrace finds
 * crossings, transformPoint and transformLocalVec carry positions, velocities and facing to the
 * far side, and the inverse methods bring far-side things back for drawing. Every field goes
 * through one tag layout, used for saving, the spawn packet and the Sync message, so a new field
 * must be added to both m_7380_ and m_7378_. Null axes mean the portal has no extent and can never
 * be crossed. A null destination falls back to the origin, and a null rotation falls back to
 * identity.
 */
package com.evtenia.twodoors.engine.core.portal;

import com.evtenia.twodoors.engine.core.platform_specific.forge.networking.Network;
import com.evtenia.twodoors.engine.util.my_util.Plane;
import com.evtenia.twodoors.engine.util.my_util.Quaternion;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * A flat width x height rectangle at the entity's position, spanned by axisW and axisH. Its
 * front faces axisW x axisH. A point p maps to destination + rotation(p - origin) * scale in
 * dimensionTo; an entity crossing it from the front is moved there (see Teleportation). Clients get
 * its saved data in its spawn packet and in the engine's Sync message.
 */
public class Portal extends Entity implements IEntityAdditionalSpawnData {
    /**
     * These stay null until setOrientationAndSize runs, and rayTrace, getNormal and the server
     * tick all treat null as "no rectangle".
     */
    @Nullable public Vec3 axisW, axisH;
    public double width, height;
    /**
     * In the shown code this flag is only stored and synced; nothing here reads it to change
     * scale.
     */
    public boolean teleportChangesScale = true;
    public ResourceKey<Level> dimensionTo;
    @Nullable private Vec3 destination;
    @Nullable private Quaternion rotation;
    /**
     * The default of 1 makes transforms keep lengths. transformPoint multiplies offsets by this,
     * and the inverse divides by it.
     */
    private double scaling = 1.0;
    private boolean visible = true, teleportable = true, interactable = true;

    public Portal(EntityType<?> type, Level level) {
        super(type, level);
        f_19794_ = true;
        m_20242_(true);
        // Starts as the key of the level the portal is built in, so a portal with no destination
        // dimension set leads into its own world.
        dimensionTo = level.m_46472_();
    }

    public boolean canTeleportEntity(Entity entity) {
        // A portal never carries itself or another portal.
        return teleportable && entity != this && !(entity instanceof Portal) && !entity.m_213877_();
    }

    /** Called on the server right after entity came through; entity is the one now in the destination. */
    public void onEntityTeleportedOnServer(Entity entity) {}

    /**
     * visible is read by the portal renderer, and teleportable by canTeleportEntity and the server
     * tick. In the shown code, interactable is only stored and synced.
     */
    public boolean isVisible() { return visible; }
    public void setIsVisible(boolean visible) { this.visible = visible; }
    public boolean isTeleportable() { return teleportable; }
    public void setTeleportable(boolean teleportable) { this.teleportable = teleportable; }
    public boolean isInteractable() { return interactable; }
    public void setInteractable(boolean interactable) { this.interactable = interactable; }

    public Vec3 getOriginPos() { return m_20182_(); }
    public void setOriginPos(Vec3 origin) { m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_); }

    public void setOrientationAndSize(Vec3 axisW, Vec3 axisH, double width, double height) {
        // The axes are normalised so that rayTrace's dot products measure blocks along each axis.
        // width and height are taken as given.
        this.axisW = axisW.m_82541_();
        this.axisH = axisH.m_82541_();
        this.width = width;
        this.height = height;
    }

    public ResourceKey<Level> getDestDim() { return dimensionTo; }
    public void setDestinationDimension(ResourceKey<Level> dimension) { dimensionTo = dimension; }
    @Nullable public Vec3 getDestPos() { return destination; }
    public void setDestination(Vec3 destination) { this.destination = destination; }

    /** Never null: no rotation reads as identity. */
    public Quaternion getRotationD() { return Quaternion.fromNullable(rotation); }
    public void setRotation(@Nullable Quaternion rotation) { this.rotation = rotation; }
    public void setScale(double scale) { scaling = scale; }

    /**
     * The normal is W cross H, or +Z while the axes are unset. For example, W (1,0,0) and H
     * (0,1,0) give (0,0,1), so the front is the +Z side.
     */
    public Vec3 getNormal() { return axisW == null || axisH == null ? new Vec3(0, 0, 1) : axisW.m_82537_(axisH).m_82541_(); }

    /** Signed distance to the portal plane: zero or more in front, negative behind. */
    public double getDistanceToPlane(Vec3 point) { return new Plane(getOriginPos(), getNormal()).getDistanceTo(point); }

    /**
     * Where the segment from-to passes through the rectangle going from front to back, or null.
     */
    @Nullable
    public Vec3 rayTrace(Vec3 from, Vec3 to) {
        if (axisW == null || axisH == null) return null;
        double d0 = getDistanceToPlane(from), d1 = getDistanceToPlane(to);
        // Only a front-to-back crossing counts: from must be on or in front of the plane and to
        // must be strictly behind it. This also keeps d0 - d1 above zero for the division below.
        if (d0 < 0 || d1 >= 0) return null;
        // The hit point is d0/(d0-d1) of the way from from to to. For example, d0 = 2 and d1 = -1
        // give 2/3 of the segment.
        Vec3 hit = from.m_82549_(to.m_82546_(from).m_82490_(d0 / (d0 - d1)));
        Vec3 local = hit.m_82546_(getOriginPos());
        // The half-extents are inclusive: with width 2, any hit with |offset·W| up to 1 lies on
        // the rectangle.
        return Math.abs(local.m_82526_(axisW)) <= width / 2 && Math.abs(local.m_82526_(axisH)) <= height / 2 ? hit : null;
    }

    /** Turns a direction or offset from this side to the destination side. */
    public Vec3 transformLocalVec(Vec3 v) { return getRotationD().rotate(v).m_82490_(scaling); }
    /**
     * Undoes transformLocalVec in reverse order: first the scale is divided out, then the
     * conjugated rotation is applied.
     */
    public Vec3 inverseTransformLocalVec(Vec3 v) { return getRotationD().getConjugated().rotate(v.m_82490_(1.0 / scaling)); }

    /**
     * Example with origin (0,64,0), destination (100,70,0), no rotation and scale 2: the point
     * (1,65,0) has offset (1,1,0), which becomes (2,2,0), giving (102,72,0).
     */
    public Vec3 transformPoint(Vec3 point) { return destPos().m_82549_(transformLocalVec(point.m_82546_(getOriginPos()))); }
    public Vec3 inverseTransformPoint(Vec3 point) { return getOriginPos().m_82549_(inverseTransformLocalVec(point.m_82546_(destPos()))); }

    /**
     * With no destination, points map around the portal's own origin.
     */
    private Vec3 destPos() { return destination == null ? getOriginPos() : destination; }

    /**
     * Sends this portal's current saved data to the players tracking it, read into their copy.
     */
    public void reloadAndSyncToClient() {
        if (m_9236_().f_46443_) return;
        // Only reached when the level's f_46443_ is false.
        Network.sendPortal(this);
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // The spawn packet carries exactly the tag that m_7380_ writes, so a new client copy has
        // every field before any Sync arrives.
        CompoundTag tag = new CompoundTag();
        m_7380_(tag);
        buffer.m_130079_(tag);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf additionalData) { m_7378_(additionalData.m_130260_()); }

    @Override
    protected void m_8097_() {}

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128347_("width", width);
        tag.m_128347_("height", height);
        // Axes are written only as a pair. If either is missing, neither is saved, and both read
        // back as null.
        if (axisW != null && axisH != null) {
            putVec(tag, "axisW", axisW);
            putVec(tag, "axisH", axisH);
        }
        tag.m_128359_("dimensionTo", dimensionTo.m_135782_().toString());
        if (destination != null) putVec(tag, "destination", destination);
        // The rotation is stored as four separate doubles. With no rotation no keys are written,
        // and it reads back as identity.
        if (rotation != null) {
            tag.m_128347_("rotationX", rotation.x);
            tag.m_128347_("rotationY", rotation.y);
            tag.m_128347_("rotationZ", rotation.z);
            tag.m_128347_("rotationW", rotation.w);
        }
        tag.m_128347_("scale", scaling);
        tag.m_128379_("teleportChangesScale", teleportChangesScale);
        tag.m_128379_("isVisible", visible);
        tag.m_128379_("teleportable", teleportable);
        tag.m_128379_("interactable", interactable);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        width = tag.m_128459_("width");
        height = tag.m_128459_("height");
        // Only the X key is checked, because putVec always writes X, Y and Z together.
        axisW = tag.m_128441_("axisWX") ? getVec(tag, "axisW") : null;
        axisH = tag.m_128441_("axisHX") ? getVec(tag, "axisH") : null;
        // A missing key leaves dimensionTo as it was, while every other field resets to its
        // default when its key is absent.
        if (tag.m_128441_("dimensionTo")) dimensionTo = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimensionTo")));
        destination = tag.m_128441_("destinationX") ? getVec(tag, "destination") : null;
        rotation = tag.m_128441_("rotationW") ? new Quaternion(tag.m_128459_("rotationX"), tag.m_128459_("rotationY"), tag.m_128459_("rotationZ"), tag.m_128459_("rotationW")) : null;
        // Missing keys give scale 1 and true for each flag, the same as the fields' starting
        // values, so a tag without these keys reads as defaults.
        scaling = tag.m_128441_("scale") ? tag.m_128459_("scale") : 1.0;
        teleportChangesScale = !tag.m_128441_("teleportChangesScale") || tag.m_128471_("teleportChangesScale");
        visible = !tag.m_128441_("isVisible") || tag.m_128471_("isVisible");
        teleportable = !tag.m_128441_("teleportable") || tag.m_128471_("teleportable");
        interactable = !tag.m_128441_("interactable") || tag.m_128471_("interactable");
    }

    /**
     * Stores a vector as three doubles under name plus X, Y or Z, which are the names getVec reads
     * back.
     */
    private static void putVec(CompoundTag tag, String name, Vec3 v) {
        tag.m_128347_(name + "X", v.f_82479_);
        tag.m_128347_(name + "Y", v.f_82480_);
        tag.m_128347_(name + "Z", v.f_82481_);
    }

    private static Vec3 getVec(CompoundTag tag, String name) {
        return new Vec3(tag.m_128459_(name + "X"), tag.m_128459_(name + "Y"), tag.m_128459_(name + "Z"));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    @Override
    public boolean m_6087_() { return false; }
}
