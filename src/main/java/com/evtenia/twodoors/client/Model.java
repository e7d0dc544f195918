/*
 * Loads a skinned character mesh from a JSON description, an optional per-gesture pose file and a
 * binary vertex file, caching each finished model by resource id. Each render rebuilds every
 * node's local matrix, either from a sampled clip or from procedural breathing, walking,
 * head-turn, gesture and speech offsets. It then chains the node matrices into world matrices,
 * deforms mouth and eyelid vertices, and skins every vertex into a shared posed buffer. Finally it
 * emits each material group's triangles through the pose stack. The joint and hand queries read
 * the world matrices left by the most recent render.
 */
package com.evtenia.twodoors.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Skinned model in mesh format 1 or 2, with optional clips and per-gesture scene poses. */
public final class Model {
  /**
   * Built with 128L << 20 (134,217,728), the same unit as the per-model weights from
   * estimatedResidentBytes that load passes to put.
   */
  private static final Cache<ResourceLocation, Model>
      CACHE = new Cache<>(128L << 20);
  private final Node[] nodes;
  /**
   * Per-vertex influences are stored flat: the influences of vertex i occupy influenceOffsets[i]
   * up to, but not including, influenceOffsets[i + 1] in vertexJoints and vertexWeights.
   */
  private final int[] joints, indices, influenceOffsets, vertexJoints;
  private final Matrix4f[] inverseBind, palette;
  private final Matrix3f[] normalPalette;
  /**
   * vertices holds 8 floats per vertex (position 0-2, normal 3-5, texture coordinates 6-7). posed
   * holds 6 floats per vertex (skinned position and normal) and is rewritten on every render.
   */
  private final float[] vertices, posed, vertexWeights;
  private final Clips animationClips;
  private final List<Group> groups;
  private final float scale, floor;
  private final boolean flatShaded;
  /**
   * Scratch vectors are reused on every render, so two renders of one instance must not run at the
   * same time.
   */
  private final Vector3f faceNormal = new Vector3f(), faceEdge = new Vector3f();
  private final Vector3f position = new Vector3f(), normal = new Vector3f(), scratch = new Vector3f();
  /**
   * Mouth and eye centres and radii are triples in unskinned model space. mouth, mouthRadius and
   * eyeRadius are null, and eyes is empty, when the JSON has no face object.
   */
  private final float[] mouth, mouthRadius;
  private final float[][] eyes;
  private final float[] eyeRadius;
  /**
   * Keyed by gesture number, then by node name; each matrix is multiplied onto that node's rest
   * matrix.
   */
  private final Map<Integer, Map<String, Matrix4f>> scenePoses = new HashMap<>();

  /**
   * Also drops the clip catalogs, so later loads re-read their clip data as well as their meshes.
   */
  public static void clearCache() {
    CACHE.clear();
    Clips.clearCatalogs();
  }
  public boolean hasAnimations() { return animationClips != null; }

  /**
   * On a miss the model is fully built before it is cached, so a failed load throws and leaves no
   * cache entry.
   */
  public static Model load(ResourceManager manager, ResourceLocation id) throws IOException {
    Model cached = CACHE.get(id);
    if (cached != null) return cached;
    Model loaded = new Model(manager, id);
    CACHE.put(id, loaded, loaded.estimatedResidentBytes());
    return loaded;
  }

  /**
   * Rough weight for the cache: 4 bytes per element of each primitive array, plus flat allowances
   * per node, joint, scene-pose matrix and group, plus the clips' own maximum. For example, a
   * format 1 mesh with 1,000 vertices, 3,000 indices and 20 joints has 8,000 + 6,000 + 4,000 +
   * 1,001 + 4,000 + 20 + 3,000 = 26,021 array elements, which is 104,084 bytes before the
   * allowances.
   */
  private long estimatedResidentBytes() {
    long arrays = (long) vertices.length + posed.length + vertexJoints.length
        + influenceOffsets.length + vertexWeights.length + joints.length + indices.length;
    long poses = scenePoses.values().stream().mapToLong(Map::size).sum();
    return arrays * 4L + nodes.length * 1024L + joints.length * 512L
        + poses * 256L + groups.size() * 1024L + 4096L
        + (animationClips == null ? 0L : animationClips.maximumResidentBytes());
  }
  /**
   * Reading order is: the JSON metadata, then the optional "_poses.json" sibling, then the binary
   * mesh. The binary checks rely on joints and groups having already been filled from the JSON.
   */
  private Model(ResourceManager manager, ResourceLocation id) throws IOException {
    JsonObject meta;
    try (Reader in = new InputStreamReader(
        manager.m_215593_(id).m_215507_(), StandardCharsets.UTF_8)) {
      meta = JsonParser.parseReader(in).getAsJsonObject();
    }
    int format = meta.get("formatVersion").getAsInt();
    flatShaded = meta.has("flatShaded") && meta.get("flatShaded").getAsBoolean();
    if (format != 1 && format != 2) throw new IOException("Unsupported model format: " + id);
    JsonArray ns = meta.getAsJsonArray("nodes");
    nodes = new Node[ns.size()];
    for (int i = 0; i < nodes.length; i++) nodes[i] = new Node(ns.get(i).getAsJsonObject());
    animationClips = meta.has("animationClips")
        ? new Clips(manager, new ResourceLocation(meta.get("animationClips").getAsString()), nodes.length)
        : null;
    JsonArray js = meta.getAsJsonArray("joints"), ib = meta.getAsJsonArray("inverseBindMatrices");
    joints = new int[js.size()]; inverseBind = new Matrix4f[js.size()];
    palette = new Matrix4f[js.size()]; normalPalette = new Matrix3f[js.size()];
    for (int i = 0; i < joints.length; i++) {
      joints[i] = js.get(i).getAsInt();
      // JOML's set(float[]) reads the 16 values in column-major order.
      inverseBind[i] = new Matrix4f().set(floats(ib.get(i).getAsJsonArray()));
      palette[i] = new Matrix4f();
      normalPalette[i] = new Matrix3f();
    }
    groups = new ArrayList<>();
    for (JsonElement el : meta.getAsJsonArray("groups")) {
      JsonObject g = el.getAsJsonObject();
      groups.add(new Group(g.get("firstIndex").getAsInt(), g.get("indexCount").getAsInt(),
          new ResourceLocation(g.get("texture").getAsString()),
          floats(g.getAsJsonArray("baseColorFactor"))));
    }
    JsonObject bounds = meta.getAsJsonObject("bounds");
    float[] min = floats(bounds.getAsJsonArray("min")), max = floats(bounds.getAsJsonArray("max"));
    // Scales the bind-pose height to displayHeight. For example, bounds y from -0.2 to 1.6 with
    // displayHeight 0.9 give a scale of 0.9 / 1.8 = 0.5. Bounds with equal y values would divide
    // by zero.
    scale = meta.get("displayHeight").getAsFloat() / (max[1] - min[1]);
    // Rendering subtracts floor before scaling, so the lowest bound point ends up at y = 0.
    floor = min[1];
    JsonObject face = meta.getAsJsonObject("face");
    mouth = face == null ? null : floats(face.getAsJsonArray("mouth"));
    mouthRadius = face == null ? null : floats(face.getAsJsonArray("mouthRadius"));
    eyes = face == null ? new float[0][] : new float[][] {
      floats(face.getAsJsonArray("eyes").get(0).getAsJsonArray()),
      floats(face.getAsJsonArray("eyes").get(1).getAsJsonArray())};
    eyeRadius = face == null ? null : floats(face.getAsJsonArray("eyeRadius"));
    // For a model at "models/a.json" this looks for "models/a_poses.json" in the same namespace.
    ResourceLocation poseFile = new ResourceLocation(id.m_135827_(),
        id.m_135815_().replace(".json", "_poses.json"));
    if (manager.m_213713_(poseFile).isPresent()) {
      try (Reader in = new InputStreamReader(
          manager.m_215593_(poseFile).m_215507_(), StandardCharsets.UTF_8)) {
        for (Map.Entry<String, JsonElement> pose :
             JsonParser.parseReader(in).getAsJsonObject()
                 .getAsJsonObject("poses").entrySet()) {
          Map<String, Matrix4f> transforms = new HashMap<>();
          for (Map.Entry<String, JsonElement> bone :
               pose.getValue().getAsJsonObject().entrySet()) {
            transforms.put(bone.getKey(), new Matrix4f()
                .set(floats(bone.getValue().getAsJsonArray())));
          }
          // Pose names must be integer strings; any other key makes parseInt throw and aborts the
          // load.
          scenePoses.put(Integer.parseInt(pose.getKey()), transforms);
        }
      }
    }

    // Without a "mesh" entry, the mesh is the ".bin" sibling of the JSON path.
    ResourceLocation binary = meta.has("mesh")
        ? new ResourceLocation(meta.get("mesh").getAsString())
        : new ResourceLocation(id.m_135827_(), id.m_135815_().replace(".json", ".bin"));
    try (DataInputStream in = new DataInputStream(
        new BufferedInputStream(manager.m_215593_(binary).m_215507_()))) {
      int magic = in.readInt();
      // The expected header constant depends on the declared format, so a format 1 JSON paired
      // with a format 2 binary is rejected.
      if (magic != (format == 1 ? 0x54445331 : 0x54445332)) {
        throw new IOException("Bad TDS mesh header: " + binary);
      }
      int count = in.readInt(), indexCount = in.readInt(), boneCount = in.readInt();
      // Counts are bounded before any array is allocated. The index count must form whole
      // triangles, and the mesh's bone count must equal the JSON joint list.
      if (count < 1 || count > 500_000 || indexCount < 3
          || indexCount > 3_000_000 || indexCount % 3 != 0
          || boneCount != joints.length) {
        throw new IOException("Invalid model dimensions: " + binary);
      }
      // Format 1 always has exactly four influences per vertex. Format 2 stores the influence
      // total as an extra header int.
      int influences = format == 1 ? count * 4 : in.readInt();
      if (influences < count || influences > 20_000_000) {
        throw new IOException("Invalid skin influence count");
      }
      vertices = new float[count * 8];
      vertexJoints = new int[influences];
      vertexWeights = new float[influences];
      influenceOffsets = new int[count + 1];
      posed = new float[count * 6];
      indices = new int[indexCount];
      // Format 1 interleaves, for each vertex, 8 attribute floats, 4 weights and 4 joint ints.
      // Format 2 stores all attributes, then count + 1 offsets, then weight/joint pairs.
      if (format == 1) {
        for (int i = 0; i < count; i++) {
          for (int c = 0; c < 8; c++) vertices[i * 8 + c] = in.readFloat();
          influenceOffsets[i] = i * 4;
          for (int c = 0; c < 4; c++) vertexWeights[i * 4 + c] = in.readFloat();
          for (int c = 0; c < 4; c++) vertexJoints[i * 4 + c] = in.readInt();
        }
        influenceOffsets[count] = influences;
      } else {
        for (int i = 0; i < vertices.length; i++) vertices[i] = in.readFloat();
        for (int i = 0; i < influenceOffsets.length; i++) influenceOffsets[i] = in.readInt();
        for (int i = 0; i < influences; i++) {
          vertexWeights[i] = in.readFloat();
          vertexJoints[i] = in.readInt();
        }
      }
      // Together with the next loop, this requires offsets that start at 0, end at the influence
      // total and strictly increase, so every vertex has at least one influence.
      if (influenceOffsets[0] != 0 || influenceOffsets[count] != influences) {
        throw new IOException("Invalid influence offsets");
      }
      for (int i = 0; i < count; i++) {
        if (influenceOffsets[i] < 0 || influenceOffsets[i] >= influenceOffsets[i + 1]) {
          throw new IOException("Unweighted vertex");
        }
      }
      // Weights must be finite and non-negative, and joints must index the palette. The weights
      // are used as stored; their sum is not normalised.
      for (int i = 0; i < influences; i++) {
        if (vertexJoints[i] < 0 || vertexJoints[i] >= joints.length
            || !Float.isFinite(vertexWeights[i]) || vertexWeights[i] < 0f) {
          throw new IOException("Invalid skin influence");
        }
      }
      // Indices come last in the stream and must each name an existing vertex.
      for (int i = 0; i < indexCount; i++) {
        indices[i] = in.readInt();
        if (indices[i] < 0 || indices[i] >= count) throw new IOException("Invalid mesh index");
      }
      // Each group must cover whole triangles inside the index array.
      for (Group group : groups) {
        if (group.first < 0 || group.count % 3 != 0
            || group.first + group.count > indices.length) {
          throw new IOException("Invalid material range");
        }
      }
    }
  }


  /**
   * Passes -1 as the amplitude, which selects the built-in speech cadence.
   */
  public void render(PoseStack stack, MultiBufferSource buffers, int light,
      float age, float walk, float amount, float headYaw, float headPitch,
      int gesture, boolean talking, int entityId) {
    render(stack, buffers, light, age, walk, amount, headYaw, headPitch,
        gesture, talking, entityId, -1f);
  }

  /** Renders from a given speech amplitude instead of the fallback cadence when it is not negative. */
  public void render(PoseStack stack, MultiBufferSource buffers, int light,
      float age, float walk, float amount, float headYaw, float headPitch,
      int gesture, boolean talking, int entityId, float speechAmplitude) {
    renderInternal(stack, buffers, light, age, walk, amount, headYaw, headPitch,
        gesture, talking, entityId, speechAmplitude, null, 0f);
  }

  /** Renders one authored clip instead of the procedural pose. */
  public void renderAnimated(PoseStack stack, MultiBufferSource buffers,
      int light, float age, float walk, float amount, float headYaw,
      float headPitch, int entityId, String clip, float animationTicks) {
    renderInternal(stack, buffers, light, age, walk, amount, headYaw, headPitch,
        0, false, entityId, -1f, clip, animationTicks);
  }

  /** Renders an authored clip with every material colour multiplied by the given tint. */
  public void renderAnimatedTinted(PoseStack stack, MultiBufferSource buffers,
      int light, int entityId, String clip, float animationTicks,
      float red, float green, float blue, float alpha) {
    renderInternal(stack, buffers, light, animationTicks, 0f, 0f, 0f, 0f,
        0, false, entityId, -1f, clip, animationTicks,
        new float[] {red, green, blue, alpha});
  }

  /** Renders the doorman, playing the scene clip when one is given. */
  public void renderDoorman(PoseStack stack, MultiBufferSource buffers,
      int light, float age, float amount, float headYaw, float headPitch,
      int gesture, boolean talking, int entityId, float amplitude,
      float gestureTicks, String sceneClip) {
    renderInternal(stack, buffers, light, age, 0f, amount, headYaw, headPitch,
        gesture, talking, entityId, amplitude, sceneClip, gestureTicks);
  }

  /**
   * Untinted variant; it forwards a null tint.
   */
  private void renderInternal(PoseStack stack, MultiBufferSource buffers,
      int light, float age, float walk, float amount, float headYaw,
      float headPitch, int gesture, boolean talking, int entityId,
      float speechAmplitude, String clip, float animationTicks) {
    renderInternal(stack, buffers, light, age, walk, amount, headYaw, headPitch,
        gesture, talking, entityId, speechAmplitude, clip, animationTicks, null);
  }
  /**
   * Shared render path: pose nodes, build the skinning palette, deform and skin vertices, then
   * emit triangles per group.
   */
  private void renderInternal(PoseStack stack, MultiBufferSource buffers,
      int light, float age, float walk, float amount, float headYaw,
      float headPitch, int gesture, boolean talking, int entityId,
      float speechAmplitude, String clip, float animationTicks, float[] tint) {
    // Gestures 5 and 6 cancel the walk swing.
    if (gesture == 5 || gesture == 6) amount = 0f;
    float breathing = (float) Math.sin(age * 0.045f) * 0.009f;
    // With talking off, speech is 0. A non-negative amplitude is clamped to at most 1, so 1.4
    // becomes 1. Otherwise a product of two sines gives a value that wanders between 0 and 1.
    float speech = !talking ? 0f : speechAmplitude >= 0f
        ? Math.min(1f, speechAmplitude)
        : (float) (0.5 + 0.5 * Math.sin(age * 0.69) * Math.sin(age * 1.47));
    // Offsets each entity's blink cycle by 31 ticks per id within a 103-tick period. For example,
    // entity 0 at age 103.25 has phase 0 and a blink time of 0.25.
    int blinkPhase = Math.floorMod((int) age + entityId * 31, 103);
    float blinkTime = blinkPhase + age - (float) Math.floor(age);
    // A blink lasts 4 ticks as half a sine wave. At blink time 0.25 it is sin(0.25 * pi / 4),
    // about 0.195, and it peaks at 1 at time 2.
    float blink = blinkTime < 4f ? (float) Math.sin(blinkTime * Math.PI / 4.0) : 0f;
    // Gestures without an entry in the pose file use an empty map, which turns on the built-in
    // posing for gestures 5 and 6 further down.
    Map<String, Matrix4f> scenePose = scenePoses.getOrDefault(gesture, Map.of());
    for (int nodeIndex = 0; nodeIndex < nodes.length; nodeIndex++) {
      Node n = nodes[nodeIndex];

      // Every node restarts from its rest matrix and drops its cached world matrix before anything
      // reads world().
      n.local.set(n.rest);
      n.done = false;
      // Clip rendering replaces all procedural posing for the node. The face overlay and head look
      // run only when a speech amplitude is given, which renderDoorman does.
      if (animationClips != null && clip != null) {
        animationClips.sample(clip, animationTicks, nodeIndex, n.local);
        // The eyelid flag is true only for the two eye nodes, and only when this clip animates
        // their translation.
        if (speechAmplitude >= 0f) {
          boolean eyelid = n.name.equals("Eye-1") || n.name.equals("Eye-2");
          Face.apply(n.local, n.rest, n.name,
              talking, speech, blink,
              eyelid && animationClips
                  .animatesTranslation(clip, nodeIndex));
          // This path turns a node named "head" by raw factors of yaw and pitch. Clips whose names
          // start with "story_" keep the clip's head pose.
          if (n.name.equals("head") && !clip.startsWith("story_")) {
            n.local.rotateY(-headYaw * 0.009f).rotateX(-headPitch * 0.006f);
          }
        }
        continue;
      }
      // A scene-pose matrix for this node is multiplied onto the rest pose before the procedural
      // offsets are added.
      Matrix4f fitted = scenePose.get(n.name);
      if (fitted != null) n.local.mul(fitted);
      switch (n.name) {
        case "Waist" -> n.local.rotateX(breathing);
        // 0.017453292 is pi / 180, which turns degrees into radians. The head follows 70% of yaw
        // and 55% of pitch, plus a small nod while talking.
        case "Head" -> n.local.rotateY(-headYaw * 0.017453292f * 0.7f)
            .rotateX(-headPitch * 0.017453292f * 0.55f
                + (talking ? (float) Math.sin(age * 0.14) * 0.028f : 0f));
        case "L_Thigh" -> n.local.rotateX((float) Math.cos(walk) * amount * 0.65f);
        case "R_Thigh" -> n.local.rotateX((float) Math.cos(walk + Math.PI) * amount * 0.65f);
        case "L_Calf" -> n.local.rotateX(Math.max(0f, (float) Math.sin(walk)) * amount * 0.35f);
        case "R_Calf" -> n.local.rotateX(Math.max(0f, (float) Math.sin(walk + Math.PI)) * amount * 0.35f);
        // Arms swing opposite to the thigh on the same side. Gesture 1 (or 2 on the right) lifts
        // the arm by 0.95 rad only when no scene-pose matrix exists for that bone; otherwise the
        // arm gets the talking or breathing roll.
        case "L_Upperarm" -> n.local.rotateX((float) Math.cos(walk + Math.PI) * amount * 0.4f)
            .rotateZ(gesture == 1 && fitted == null ? 0.95f
                     : talking ? 0.12f + speech * 0.1f : breathing);
        case "R_Upperarm" -> n.local.rotateX((float) Math.cos(walk) * amount * 0.4f)
            .rotateZ(gesture == 2 && fitted == null ? -0.95f
                     : talking ? -0.12f - speech * 0.1f : -breathing);
        case "L_Forearm" -> n.local.rotateX(talking ? 0.35f + speech * 0.18f : 0f);
        case "R_Forearm" -> n.local.rotateX(talking ? 0.35f + speech * 0.18f : 0f);
        default -> {}
      }
      // Fixed head offsets for gestures 4 and 7 are added after the switch, so they stack on the
      // look rotation.
      if (gesture == 4 && n.name.equals("Head")) n.local.rotateX(-0.16f);
      if (gesture == 7 && n.name.equals("Head")) n.local.rotateZ(0.2f);
      // Gesture 8 swings the legs in opposition from the same sine: when kick is 1, the left thigh
      // is at 1.0 rad and the right at -0.1 rad.
      if (gesture == 8) {
        float kick = (float) Math.sin(age * 0.22f);
        switch (n.name) {
          case "L_Thigh" -> n.local.rotateX(0.45f + kick * 0.55f);
          case "R_Thigh" -> n.local.rotateX(0.45f - kick * 0.55f);
          case "L_Calf" -> n.local.rotateX(-0.95f - kick * 0.75f);
          case "R_Calf" -> n.local.rotateX(-0.95f + kick * 0.75f);
          case "Head" -> n.local.rotateX(-0.07f).rotateZ((float) Math.sin(age * 0.16f) * 0.045f);
          default -> {}
        }
      }
      // Built-in lowered poses are used only when the pose file gives no matrices for this
      // gesture. Gesture 5 uses the larger drops and bends.
      if ((gesture == 5 || gesture == 6) && scenePose.isEmpty()) {
        boolean ground = gesture == 5;
        switch (n.name) {
          // m31 is the translation's y component, so this lowers these nodes by 0.39 or 0.23 model
          // units.
          case "Pelvis", "Waist" -> n.local.m31(n.local.m31() - (ground ? 0.39f : 0.23f));
          case "L_Thigh" -> n.local.rotateX(ground ? 2.15f : 1.5f)
              .rotateZ(ground ? 0.18f : 0.22f);
          case "R_Thigh" -> n.local.rotateX(ground ? 2.15f : 1.5f)
              .rotateZ(ground ? -0.18f : -0.08f);
          case "L_Calf", "R_Calf" -> n.local.rotateX(ground ? -1.75f : -1.5f);
          case "L_Upperarm", "R_Upperarm" -> n.local
              .rotateX(ground ? 0.75f : 0.35f);
          case "L_Forearm", "R_Forearm" -> n.local
              .rotateX(ground ? 0.25f : 0.6f);
          default -> {}
        }
      }
    }
    // The palette takes each joint from the bind pose to its current world pose. world() fills in
    // and caches ancestor matrices as a side effect.
    for (int i = 0; i < joints.length; i++) {
      palette[i].set(world(joints[i])).mul(inverseBind[i]);
      palette[i].normal(normalPalette[i]);
    }
    for (int i = 0; i < posed.length / 6; i++) {
      int v = i * 8, out = i * 6;
      float x = vertices[v], y = vertices[v + 1], z = vertices[v + 2];
      // Mouth and eyelid deformation works on unskinned coordinates, before skinning.
      if (talking && mouth != null) {
        float w = region(x, y, z, mouth, mouthRadius);
        // Pull vertices below the slanted lip line towards it, less so as speech grows louder.
        float lipLine = mouth[1] + 0.009f + (x - mouth[0]) * 0.16f;
        // For example, a vertex 0.02 below the line with weight 1 and speech 0.5 moves up by 0.02
        // * 0.195 = 0.0039. At speech 1 the factor is -0.08, which pushes the vertex slightly away
        // from the line.
        if (y < lipLine) y += (lipLine - y) * w * (0.47f - speech * 0.55f);
      }
      // The eye weight and offset use the original y, so an earlier mouth shift does not change
      // them. At full blink and weight 1, a vertex moves 98% of the way to the lid line.
      if (blink > 0f) for (float[] eye : eyes) {
        float line = eye[1] + (x - eye[0]) * 0.18f;
        float w = region(x, vertices[v + 1], z, eye, eyeRadius);
        y += (line - vertices[v + 1]) * blink * 0.98f * w;
      }
      position.zero();
      normal.zero();
      // Linear blend skinning: position and normal are weighted sums of each joint's transform.
      for (int j = influenceOffsets[i]; j < influenceOffsets[i + 1]; j++) {
        float w = vertexWeights[j];
        if (w <= 0f) continue;
        int joint = vertexJoints[j];
        palette[joint].transformPosition(scratch.set(x, y, z));
        position.fma(w, scratch);
        normalPalette[joint].transform(scratch.set(
            vertices[v + 3], vertices[v + 4], vertices[v + 5]));
        normal.fma(w, scratch);
      }
      // A normal that cancels to zero becomes straight up, so normalize never divides by zero.
      if (normal.lengthSquared() > 1e-12f) normal.normalize();
      else normal.set(0f, 1f, 0f);
      posed[out] = position.x;
      posed[out + 1] = position.y;
      posed[out + 2] = position.z;
      posed[out + 3] = normal.x;
      posed[out + 4] = normal.y;
      posed[out + 5] = normal.z;
    }

    // Scales first and then translates by -floor, so a model point maps to scale * (y - floor),
    // matching jointPosition.
    stack.m_85836_();
    stack.m_85841_(scale, scale, scale);
    stack.m_252880_(0f, -floor, 0f);
    PoseStack.Pose pose = stack.m_85850_();
    for (Group group : groups) {
      float[] color = group.color;
      // The tint multiplies a copy, so the group's stored colour stays unchanged for later
      // renders.
      if (tint != null) {
        color = color.clone();
        for (int i = 0; i < 4; i++) color[i] *= tint[i];
      }
      // Chooses between two render types by the final alpha; anything below 0.999 uses the first
      // one.
      VertexConsumer vertex = buffers.m_6299_(color[3] < 0.999f
          ? RenderType.m_110473_(group.texture) : RenderType.m_110458_(group.texture));
      for (int k = group.first; k < group.first + group.count; k += 3) {
        // The face normal goes into a shared field that emit reads for all four vertices of this
        // triangle, so it has to be computed before they are emitted.
        if (flatShaded) {
          int a = indices[k] * 6, b = indices[k + 1] * 6, c = indices[k + 2] * 6;
          faceNormal.set(posed[b] - posed[a], posed[b + 1] - posed[a + 1], posed[b + 2] - posed[a + 2]);
          faceEdge.set(posed[c] - posed[a], posed[c + 1] - posed[a + 1], posed[c + 2] - posed[a + 2]);
          faceNormal.cross(faceEdge);
          if (faceNormal.lengthSquared() > 1e-12f) faceNormal.normalize();
          else faceNormal.set(0f, 1f, 0f);
        }
        // Each triangle is written as four vertices, with the third one repeated.
        emit(vertex, pose, indices[k], light, color);
        emit(vertex, pose, indices[k + 1], light, color);
        emit(vertex, pose, indices[k + 2], light, color);
        emit(vertex, pose, indices[k + 2], light, color);
      }
    }
    stack.m_85849_();
  }

  /**
   * Returns a joint's world translation in the same scaled, floor-lifted space as the render. It
   * throws when no node has that name.
   */
  Vector3f jointPosition(String name) {
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].name.equals(name)) {
        Vector3f p = world(i).getTranslation(new Vector3f());
        return p.set(p.x * scale, (p.y - floor) * scale, p.z * scale);
      }
    }
    throw new IllegalArgumentException("Missing attachment joint: " + name);
  }

  /** Moves the stack into the named joint's frame; returns false when there is no such joint. */
  boolean transformToJoint(PoseStack stack, String name) {
    // Applies the same floor lift and scale as the render, then the joint's world matrix. The
    // normal matrix is multiplied separately so lighting follows the joint's rotation.
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].name.equals(name)) {
        stack.m_252880_(0f, -floor * scale, 0f);
        stack.m_85841_(scale, scale, scale);
        Matrix4f matrix = world(i);
        stack.m_252931_(matrix);
        stack.m_85850_().m_252943_().mul(matrix.normal(new Matrix3f()));
        return true;
      }
    }
    return false;
  }

  /**
   * Memoised recursion: a node's world matrix is its parent's world times its local, computed at
   * most once per render until the done flags are cleared.
   */
  private Matrix4f world(int index) {
    Node n = nodes[index];
    if (!n.done) {
      if (n.parent < 0) n.world.set(n.local);
      else n.world.set(world(n.parent)).mul(n.local);
      n.done = true;
    }
    return n.world;
  }

  /**
   * Moves the stack to the point 20 units along the hand node's local z axis, scaled and
   * floor-lifted. Only translation is applied, not the hand's rotation.
   */
  public boolean translateToHand(PoseStack stack, boolean left) {
    String name = left ? "Hand.L" : "Hand.R";
    for (int i = 0; i < nodes.length; i++) if (nodes[i].name.equals(name)) {
      Vector3f hand = world(i).transformPosition(new Vector3f(0f, 0f, 20f));
      stack.m_252880_(hand.x * scale, (hand.y - floor) * scale, hand.z * scale);
      return true;
    }
    return false;
  }

  /**
   * The position goes through the pose matrix, and texture coordinates come from the raw vertex.
   * The normal is either the shared face normal or the skinned vertex normal.
   */
  private void emit(VertexConsumer consumer, PoseStack.Pose pose, int i, int light, float[] color) {
    int v = i * 8, p = i * 6;
    consumer.m_252986_(pose.m_252922_(), posed[p], posed[p + 1], posed[p + 2])
        .m_85950_(color[0], color[1], color[2], color[3]).m_7421_(vertices[v + 6], vertices[v + 7])
        .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
        .m_252939_(pose.m_252943_(),
            flatShaded ? faceNormal.x : posed[p + 3],
            flatShaded ? faceNormal.y : posed[p + 4],
            flatShaded ? faceNormal.z : posed[p + 5]).m_5752_();
  }

  /**
   * Box falloff: q is the largest distance from the centre on any axis, measured in radii.
   */
  private static float region(float x, float y, float z, float[] c, float[] r) {
    float q = Math.max(Math.abs((x - c[0]) / r[0]),
        Math.max(Math.abs((y - c[1]) / r[1]), Math.abs((z - c[2]) / r[2])));
    // The weight stays at 1 until q reaches 0.55 and then eases to 0 at q = 1. For example, q =
    // 0.8 gives t of about 0.444 and a smoothstep weight of about 0.417.
    float t = Math.max(0f, Math.min(1f, (1f - q) / 0.45f));
    return t * t * (3f - 2f * t);
  }
  private static float[] floats(JsonArray array) {
    float[] result = new float[array.size()];
    for (int i = 0; i < result.length; i++) result[i] = array.get(i).getAsFloat();
    return result;
  }

  /**
   * Holds the scene-graph state for one node. The parent is an index into nodes, and a negative
   * parent marks a root.
   */
  private static final class Node {
    final String name; final int parent; final Matrix4f rest, local = new Matrix4f(), world = new Matrix4f();
    boolean done;
    Node(JsonObject json) {
      name = json.get("name").getAsString(); parent = json.get("parent").getAsInt();
      float[] t = json.has("translation") ? floats(json.getAsJsonArray("translation")) : new float[] {0,0,0};
      float[] r = json.has("rotation") ? floats(json.getAsJsonArray("rotation")) : new float[] {0,0,0,1};
      float[] s = json.has("scale") ? floats(json.getAsJsonArray("scale")) : new float[] {1,1,1};
      // An explicit matrix wins over translation, rotation and scale. Missing parts default to
      // zero translation, identity rotation and unit scale.
      rest = json.has("matrix") ? new Matrix4f().set(floats(json.getAsJsonArray("matrix")))
          : new Matrix4f().translationRotateScale(new Vector3f(t[0],t[1],t[2]), new Quaternionf(r[0],r[1],r[2],r[3]), new Vector3f(s[0],s[1],s[2]));
    }
  }

  /**
   * first and count are offsets into the index array, validated when the mesh loads. color is
   * RGBA.
   */
  private record Group(int first, int count, ResourceLocation texture, float[] color) {}
}
