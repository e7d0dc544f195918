// Plain stand-in for Minecraft 1.20.1's DefaultVertexFormat: the vertex layouts this mod names.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Elements are plain names here; Minecraft's BLOCK and NEW_ENTITY formats also end with a Padding
 * element, which is left out.
 */
public class DefaultVertexFormat {
    /** BLOCK */
    public static final VertexFormat f_85811_ = new VertexFormat("BLOCK", List.of("Position", "Color", "UV0", "UV2", "Normal"));
    /** NEW_ENTITY */
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    /** POSITION */
    public static final VertexFormat f_85814_ = new VertexFormat("POSITION", List.of("Position"));
    /** POSITION_COLOR */
    public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR", List.of("Position", "Color"));
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX", List.of("Position", "UV0"));
    /** POSITION_COLOR_TEX_LIGHTMAP */
    public static final VertexFormat f_85820_ = new VertexFormat("POSITION_COLOR_TEX_LIGHTMAP", List.of("Position", "Color", "UV0", "UV2"));
}
