// Plain stand-in for Minecraft 1.20.1's ShaderInstance: reads the shader JSON and its programs, keeps uniforms.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final VertexFormat format;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    /** A built-in shader of the host with its uniforms. */
    public ShaderInstance(String name, VertexFormat format, String... uniformNames) {
        this.name = name;
        this.format = format;
        for (String uniform : uniformNames) uniforms.put(uniform, new Uniform(uniform));
    }

    /** Forge's constructor: reads assets/<ns>/shaders/core/<name>.json and the programs it names. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        this(id.toString(), format);
        JsonObject json;
        try (InputStream in = provider.m_215593_(new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + ".json")).m_215507_()) {
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException bad) {
            throw new IOException("Invalid shader " + id + ": " + bad.getMessage(), bad);
        }
        for (String stage : new String[]{"vertex", "fragment"}) {
            if (!json.has(stage)) throw new IOException("Shader " + id + " names no " + stage + " program");
            ResourceLocation program = new ResourceLocation(json.get(stage).getAsString());
            String ext = stage.equals("vertex") ? ".vsh" : ".fsh";
            // This only checks that the program file can be opened and then closes it; nothing is
            // read or compiled, whereas the game compiles and links both stages.
            provider.m_215593_(new ResourceLocation(program.m_135827_(), "shaders/core/" + program.m_135815_() + ext)).m_215507_().close();
        }
        if (json.has("attributes")) {
            var attributes = json.getAsJsonArray("attributes");
            int i = 0;
            for (JsonElement attribute : attributes) {
                String wanted = attribute.getAsString();
                if (i >= format.elements().size() || !format.elements().get(i).equals(wanted))
                    throw new IOException("Shader " + id + " attribute " + wanted + " does not match format " + format);
                i++;
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement uniform : json.getAsJsonArray("uniforms")) {
                String uniformName = uniform.getAsJsonObject().get("name").getAsString();
                // Only the name is kept; the uniform's type, count and values from the JSON are
                // ignored, whereas the game reads them.
                uniforms.put(uniformName, new Uniform(uniformName));
            }
        }
    }

    /** getName() */
    public String m_173365_() { return name; }

    /** getVertexFormat() */
    public VertexFormat m_173364_() { return format; }

    /** getUniform(name) */
    public Uniform m_173348_(String name) { return uniforms.get(name); }

    /** close() */
    public void close() { }
}
