// Plain stand-in for Forge 47's FMLClientSetupEvent (mod bus, client side).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {}
}
