// Plain stand-in for Forge 47's RegisterShadersEvent (mod bus): shaders and their on-load callbacks.
package net.minecraftforge.client.event;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider provider;
    private final List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders;

    public RegisterShadersEvent(ResourceProvider provider, List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders) {
        this.provider = provider;
        this.shaders = shaders;
    }

    public ResourceProvider getResourceProvider() { return provider; }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { shaders.add(Map.entry(shader, onLoaded)); }
}
