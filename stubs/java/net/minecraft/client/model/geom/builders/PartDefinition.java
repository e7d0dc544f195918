// Plain stand-in for Minecraft 1.20.1's PartDefinition: an unbaked part with its boxes and children.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final CubeListBuilder cubes;
    private final PartPose pose;
    /**
     * Children keep insertion order here, so they bake in the order they were added; Minecraft
     * keeps them in a hash map, so its order follows the hashes.
     */
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(CubeListBuilder cubes, PartPose pose) {
        this.cubes = cubes;
        this.pose = pose;
    }

    /** addOrReplaceChild(name, cubes, pose) */
    public PartDefinition m_171599_(String name, CubeListBuilder cubes, PartPose pose) {
        PartDefinition child = new PartDefinition(cubes, pose);
        PartDefinition old = children.put(name, child);
        if (old != null) child.children.putAll(old.children);
        return child;
    }

    /** getChild(name) */
    public PartDefinition m_171597_(String name) { return children.get(name); }

    /** bake(texWidth, texHeight) */
    public ModelPart m_171583_(int texWidth, int texHeight) {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.m_171583_(texWidth, texHeight)));
        List<ModelPart.Cube> boxes = cubes.boxes.stream().map(b -> new ModelPart.Cube(b.u(), b.v(), b.x(), b.y(), b.z(), b.w(), b.h(), b.d(),
                b.grow().growX, b.grow().growY, b.grow().growZ, b.mirror(), texWidth, texHeight)).toList();
        ModelPart part = new ModelPart(boxes, baked);
        part.m_233560_(pose);
        part.m_171322_(pose);
        return part;
    }
}
