/*
 * Builds a face mesh once, when the class loads, as a flat list of vertices in groups of four. The
 * groups come from three helpers: ellipsoids for the head, cavities and nose, tubes for the
 * ridges, brows, lips and wrinkles, and tapered cones for the teeth. `bake` places these parts,
 * mirroring the paired ones across x = 0, and then narrows the whole list towards the bottom.
 * `render` streams the cached list on every call with no recomputation.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** A procedurally generated face mesh, vertex-coloured over a flat concrete texture. */
final class Smile {
  /**
   * One mesh point: its position, its unit normal and its RGB colour, with no texture coordinate
   * of its own.
   */
  private record Vertex(float x, float y, float z, float nx, float ny, float nz, float r, float g, float b) {}

  private static final ResourceLocation SKIN = new ResourceLocation("minecraft", "textures/block/white_concrete.png");
  private static final float[] SKIN_COLOR = {0.35F, 0.31F, 0.23F};
  private static final float[] RIDGE = {0.37F, 0.33F, 0.26F};
  private static final float[] SOCKET = {0.014F, 0.012F, 0.009F};
  private static final float[] TOOTH = {0.69F, 0.63F, 0.46F};
  /**
   * This must stay below the colour arrays, because static fields initialise in order and `bake`
   * reads them; moved above, it would see nulls.
   */
  private static final List<Vertex> MESH = bake();

  static void render(PoseStack pose, MultiBufferSource buffers, int light) {
    // Every vertex is emitted at the fixed texture coordinate (0.5, 0.5), so the texture adds a
    // single constant sample. The shading comes from the colour, the passed light and the normal.
    var out = buffers.m_6299_(RenderType.m_110458_(SKIN));
    for (var v : MESH) {
      out.m_252986_(pose.m_85850_().m_252922_(), v.x, v.y, v.z).m_85950_(v.r, v.g, v.b, 1F)
          .m_7421_(0.5F, 0.5F).m_86008_(OverlayTexture.f_118083_).m_85969_(light)
          .m_252939_(pose.m_85850_().m_252943_(), v.nx, v.ny, v.nz).m_5752_();
    }
  }

  private static List<Vertex> bake() {
    var out = new ArrayList<Vertex>();
    // Head.
    ellipsoid(out, 0F, 2.55F, 0F, 2.25F, 2.48F, 0.87F, SKIN_COLOR, 48, 32);
    // Mouth cavity.
    ellipsoid(out, 0F, 1.55F, 0.76F, 1.79F, 0.93F, 0.23F, SOCKET, 40, 24);
    // Runs once with s = -1 and once with s = 1, so each feature in this loop appears at x and at
    // -x.
    for (int s : new int[] {-1, 1}) {
      ellipsoid(out, s * 1.52F, 2.47F, 0.60F, 0.64F, 0.68F, 0.33F, SKIN_COLOR, 20, 16);
      ellipsoid(out, s * 0.91F, 3.24F, 0.86F, 0.72F, 0.54F, 0.15F, SOCKET, 32, 20);
      // The socket's front reaches z 0.86 + 0.15 = 1.01, and this small ellipsoid spans z 0.998 to
      // 1.034, so it sits just proud of the socket.
      ellipsoid(out, s * 0.93F, 3.18F, 1.016F, 0.057F, 0.042F, 0.018F, new float[] {0.50F, 0.48F, 0.38F}, 12, 8);
      for (int fold = 0; fold < 3; fold++) {
        var points = new float[33][3];
        for (int i = 0; i <= 32; i++) {
          // Sample 32 spans 2π and lands on sample 0, which closes the ring.
          double a = Math.PI * 2 * i / 32;
          // Each fold widens the ring by 0.11 horizontally and 0.10 vertically and steps 0.055
          // back in z. Fold 2, for example, has radii 0.95 by 0.73 at z 0.79.
          points[i] = new float[] {s * 0.91F + (float) Math.cos(a) * (0.73F + fold * 0.11F),
              3.24F + (float) Math.sin(a) * (0.53F + fold * 0.10F), 0.90F - fold * 0.055F};
        }
        tube(out, points, 0.040F, 0.055F, RIDGE);
      }
      var brow = new float[17][3];
      var cheek = new float[17][3];
      for (int i = 0; i < 17; i++) {
        float u = i / 16F;
        // The brow runs outward from x 0.15 to 1.62 and rises by 0.22 at u = 0.5. The cheek line
        // drops 0.53 while running from x 0.46 to 1.56.
        brow[i] = new float[] {s * (0.15F + 1.47F * u), 3.85F + 0.22F * (float) Math.sin(u * Math.PI), 0.69F};
        cheek[i] = new float[] {s * (0.46F + 1.10F * u), 2.72F - 0.53F * u, 0.93F};
      }
      tube(out, brow, 0.11F, 0.15F, RIDGE);
      tube(out, cheek, 0.045F, 0.055F, RIDGE);
    }
    // Nose bridge, tip and nostrils.
    ellipsoid(out, 0F, 3.14F, 0.91F, 0.23F, 0.66F, 0.23F, SKIN_COLOR, 24, 16);
    ellipsoid(out, 0F, 2.70F, 1.12F, 0.38F, 0.21F, 0.25F, RIDGE, 24, 16);
    for (int s : new int[] {-1, 1}) ellipsoid(out, s * 0.21F, 2.62F, 1.32F, 0.130F, 0.071F, 0.022F, SOCKET, 12, 8);

    // Upper and lower rows of teeth along curved arcs; shade and length vary per tooth.
    for (int i = 0; i < 27; i++) {
      // u runs from -1 at i = 0, through 0 at i = 13, to 1 at i = 26. At the edges the top row
      // rises to 2.49, the bottom row to 2.18, and the length shrinks from 0.55 to 0.31.
      float u = (i - 13) / 13F, x = u * 1.59F, arc = u * u;
      float top = 2.03F + arc * 0.46F, bottom = 0.85F + arc * 1.33F;
      float length = 0.55F - arc * 0.24F;
      tooth(out, x, top, 1.005F, 0.052F, length, false, i);
      // Lower teeth are 0.77 times as long and grow upward.
      tooth(out, x, bottom, 1.035F, 0.045F, length * 0.77F, true, i);
    }
    // Lips along the rows of teeth.
    var upper = new float[41][3];
    var lower = new float[41][3];
    for (int i = 0; i <= 40; i++) {
      float u = (i - 20) / 20F, x = u * 1.72F;
      upper[i] = new float[] {x, 2.10F + u * u * 0.52F, 0.998F};
      lower[i] = new float[] {x, 0.64F + u * u * 1.58F, 0.90F};
    }
    tube(out, upper, 0.070F, 0.070F, RIDGE);
    tube(out, lower, 0.085F, 0.090F, SKIN_COLOR);

    // Wavy forehead wrinkles above the brows.
    for (int row = 0; row < 4; row++) {
      var points = new float[26][3];
      for (int i = 0; i < 26; i++) {
        float x = (i - 12.5F) * 0.10F;
        float y = 4.16F + row * 0.17F + 0.055F * (float) Math.cos(x * 5 + row * 0.8);
        points[i] = new float[] {x, y, 0.62F - row * 0.09F};
      }
      tube(out, points, 0.037F, 0.045F, RIDGE);
    }

    // Narrow the mesh horizontally towards the bottom, leaving normals and colours unchanged.
    var tapered = new ArrayList<Vertex>(out.size());
    for (var v : out) {
      // The factor is 0.73 at y ≤ 0, rises linearly, for example to 0.865 at y = 1.35, and stays
      // at 1 from y = 2.70 up. Normals are not rescaled.
      float taper = 0.73F + 0.27F * Math.min(1F, Math.max(0F, v.y / 2.70F));
      tapered.add(new Vertex(v.x * taper, v.y, v.z, v.nx, v.ny, v.nz, v.r, v.g, v.b));
    }
    return List.copyOf(tapered);
  }

  /**
   * For each consecutive pair of points, six quads form a tube. The in-plane offset direction is
   * the perpendicular of the xy chord between the neighbours, clamped at the ends. Side angles
   * step by 60°, and side 6 meets side 0.
   */
  private static void tube(List<Vertex> out, float[][] points, float radius, float depth, float[] color) {
    for (int i = 0; i < points.length - 1; i++) for (int side = 0; side < 6; side++) {
      for (int[] c : new int[][] {{i, side}, {i + 1, side}, {i + 1, side + 1}, {i, side + 1}}) {
        int at = c[0];
        var before = points[Math.max(0, at - 1)];
        var after = points[Math.min(points.length - 1, at + 1)];
        float dx = after[0] - before[0], dy = after[1] - before[1];
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float nx = -dy / length, ny = dx / length;
        float a = (float) (Math.PI * c[1] / 3), radial = (float) Math.cos(a), nz = (float) Math.sin(a);
        out.add(new Vertex(points[at][0] + nx * radius * radial, points[at][1] + ny * radius * radial,
            points[at][2] + depth * nz, nx * radial, ny * radial, nz, color[0], color[1], color[2]));
      }
    }
  }

  private static void tooth(List<Vertex> out, float x, float y, float z, float radius, float length,
      boolean up, int index) {
    // Red and green drop by 0, 0.02 or 0.04 in a repeating cycle of three teeth; blue is
    // untouched.
    var color = new float[] {TOOTH[0] - (index % 3) * 0.020F, TOOTH[1] - (index % 3) * 0.020F,
        TOOTH[2]};
    int steps = 7;
    for (int ring = 0; ring < 3; ring++) for (int i = 0; i < steps; i++) {
      for (int[] c : new int[][] {{ring, i}, {ring + 1, i}, {ring + 1, i + 1}, {ring, i + 1}}) {
        // Rings 0 to 3 give t = 0 to 1, so the radius shrinks to 18% at the tip. The tip also
        // moves 0.045 forward.
        float t = c[0] / 3F, r = radius * (1F - 0.82F * t);
        float a = (float) (2 * Math.PI * c[1] / steps), nx = (float) Math.cos(a), nz = (float) Math.sin(a);
        out.add(new Vertex(x + nx * r, y + (up ? 1 : -1) * length * t, z + nz * r * 0.70F + t * 0.045F,
            nx, 0F, nz, color[0], color[1], color[2]));
      }
    }
  }

  private static void ellipsoid(List<Vertex> out, float x, float y, float z, float sx, float sy, float sz,
      float[] color, int slices, int rows) {
    for (int a = 0; a < rows; a++) for (int b = 0; b < slices; b++) {
      for (int[] c : new int[][] {{a, b}, {a + 1, b}, {a + 1, b + 1}, {a, b + 1}}) {
        // Latitude 0 is the top pole (ny = 1) and latitude π the bottom one.
        double lat = Math.PI * c[0] / rows, lon = Math.PI * 2 * c[1] / slices;
        float nx = (float) (Math.sin(lat) * Math.cos(lon)), ny = (float) Math.cos(lat);
        float nz = (float) (Math.sin(lat) * Math.sin(lon));
        // The normal is the unit direction of n/s per axis, the ellipsoid's surface gradient,
        // rather than the unscaled sphere direction.
        float norm = (float) Math.sqrt(nx * nx / (sx * sx) + ny * ny / (sy * sy) + nz * nz / (sz * sz));
        out.add(new Vertex(x + nx * sx, y + ny * sy, z + nz * sz, nx / sx / norm, ny / sy / norm, nz / sz / norm,
            color[0], color[1], color[2]));
      }
    }
  }

  private Smile() {}
}
