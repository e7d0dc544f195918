// Plain stand-in for Forge 47's FMLEnvironment: the side this process runs as (client and server share it).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
