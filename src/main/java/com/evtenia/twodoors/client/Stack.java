/*
 * Loads two JSON resources once, when the class loads: the chair placements from a scene file and
 * the box elements of a chair model. Each `render` call walks every placement. It isolates that
 * placement's transform with a push/pop pair, positions and rotates it, and draws every element
 * box as six textured faces.
 */
package com.evtenia.twodoors.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the chair model at each chair placement listed in the scene file. */
final class Stack {
  private static final ResourceLocation WOOD =
      new ResourceLocation("minecraft", "textures/block/oak_planks.png");
  /**
   * A missing or malformed resource makes class initialisation fail the first time the class is
   * used.
   */
  private static final JsonArray CHAIRS = read("/data/twodoors/scenes/clown_motion.json").getAsJsonArray("chairs");
  private static final JsonArray BOXES = read("/assets/twodoors/models/block/chair.json").getAsJsonArray("elements");

  private static JsonObject read(String file) {
    // A missing resource yields a null stream, and the reader then throws. That error is caught
    // and rethrown as an `IllegalStateException` naming the file.
    try (var input = Stack.class.getResourceAsStream(file)) {
      return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (Exception e) {
      throw new IllegalStateException(file, e);
    }
  }

  static void render(PoseStack pose, MultiBufferSource buffers, int light) {
    VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(WOOD));
    for (var element : CHAIRS) {
      JsonObject chair = element.getAsJsonObject();
      JsonArray pos = chair.getAsJsonArray("position");
      pose.m_85836_();
      // Every chair's z is shifted by -9 from its scene value.
      pose.m_85837_(pos.get(0).getAsDouble(), pos.get(1).getAsDouble(), pos.get(2).getAsDouble() - 9.0);
      pose.m_252781_(Axis.f_252436_.m_252977_(-chair.get("bodyYaw").getAsFloat()));
      rotate(pose, chair.getAsJsonArray("rotation"));
      rotate(pose, chair.getAsJsonArray("rotation2"));
      // Model boxes span 0 to 1 in block units, so shifting by -0.5 on x and z centres the
      // footprint on the point the rotations pivoted about.
      pose.m_85837_(-0.5, 0, -0.5);
      for (var box : BOXES) {
        JsonObject object = box.getAsJsonObject();
        JsonArray from = object.getAsJsonArray("from"), to = object.getAsJsonArray("to");
        cuboid(out, pose, light, from, to);
      }
      pose.m_85849_();
    }
  }

  /**
   * The components are applied as z, then y, then x. Reordering them changes the result.
   */
  private static void rotate(PoseStack pose, JsonArray r) {
    pose.m_252781_(Axis.f_252403_.m_252961_(r.get(2).getAsFloat()));
    pose.m_252781_(Axis.f_252436_.m_252961_(r.get(1).getAsFloat()));
    pose.m_252781_(Axis.f_252529_.m_252961_(r.get(0).getAsFloat()));
  }

  private static void cuboid(VertexConsumer out, PoseStack pose, int light, JsonArray from, JsonArray to) {
    // Model coordinates are in sixteenths of a block, so 8 becomes 0.5.
    float[] lo = {from.get(0).getAsFloat() / 16, from.get(1).getAsFloat() / 16, from.get(2).getAsFloat() / 16};
    float[] hi = {to.get(0).getAsFloat() / 16, to.get(1).getAsFloat() / 16, to.get(2).getAsFloat() / 16};
    for (int axis = 0; axis < 3; axis++) for (int side = 0; side < 2; side++) {
      for (int corner = 0; corner < 4; corner++) {
        // u and v are the other two axes taken cyclically: axis 0 gives (1, 2), axis 1 gives (2,
        // 0) and axis 2 gives (0, 1).
        int u = (axis + 1) % 3, v = (axis + 2) % 3;
        float[] point = lo.clone(); point[axis] = side == 0 ? lo[axis] : hi[axis];
        // The corners go (lo, lo), (lo, hi), (hi, hi), (hi, lo) in (u, v), walking around the
        // face.
        point[u] = corner < 2 ? lo[u] : hi[u]; point[v] = corner == 0 || corner == 3 ? lo[v] : hi[v];
        float nx = axis == 0 ? (side == 0 ? -1 : 1) : 0, ny = axis == 1 ? (side == 0 ? -1 : 1) : 0,
            nz = axis == 2 ? (side == 0 ? -1 : 1) : 0;
        // Texture coordinates are the face-plane position in block units, with v flipped.
        out.m_252986_(pose.m_85850_().m_252922_(), point[0], point[1], point[2]).m_85950_(1F, 1F, 1F, 1F)
            .m_7421_(point[u], 1 - point[v]).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
            .m_252939_(pose.m_85850_().m_252943_(), nx, ny, nz).m_5752_();
      }
    }
  }

  private Stack() {}
}
