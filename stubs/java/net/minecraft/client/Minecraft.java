// Plain stand-in for Minecraft 1.20.1's Minecraft (the client): runs in the server's process as the launcher's current player, with ticks and frames driven by the launcher.
package net.minecraft.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.brigadier.CommandDispatcher;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.Level;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.model.geometry.IGeometryBakingContext;
import net.minecraftforge.client.model.geometry.IGeometryLoader;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.network.NetworkRegistry;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = false;
    private static Minecraft instance;
    private static final Map<ResourceLocation, TextureAtlas> ATLASES = new HashMap<>();
    private static final Map<ResourceLocation, IGeometryLoader<?>> GEOMETRY_LOADERS = new LinkedHashMap<>();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** gameRenderer */
    public final GameRenderer f_91063_;
    /** levelRenderer */
    public final LevelRenderer f_91060_;
    private final Window window = new Window(854, 480, 2.0D);
    /**
     * ON_OSX is fixed at false in this stub, whereas Minecraft sets it from the operating system.
     */
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, f_91002_);
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer(blockRenderer);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final BlockColors blockColors = new BlockColors();
    private final EntityModelSet modelSet = new EntityModelSet();
    private final SoundManager soundManager = new SoundManager();
    private final ResourceManager resourceManager = new net.minecraft.server.packs.resources.ClassPathResources("assets");
    private final Gui gui = new Gui(this);
    private final Map<ResourceKey<Level>, ClientLevel> levels = new LinkedHashMap<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    private ClientPacketListener connection;
    private ServerPlayer serverPlayer;
    private float partialTick = 1F;

    private Minecraft() {
        f_91063_ = new GameRenderer(this);
        f_91060_ = new LevelRenderer(this, renderBuffers);
    }

    /** getInstance(): null until the launcher starts the client */
    public static Minecraft m_91087_() { return instance; }

    /**
     * Starts the client as the given player (launcher API): the first call makes the client and fires the client
     * mod-bus events (renderers, layers, shaders, geometry loaders, dimension effects, reload listeners, client setup)
     * and RegisterClientCommandsEvent; every call logs the client in as that player in its current level.
     */
    public static Minecraft start(ServerPlayer player, IEventBus modBus, String modId) {
        if (instance == null) {
            instance = new Minecraft();
            instance.init(modBus, modId);
        }
        instance.join(player);
        return instance;
    }

    private void init(IEventBus modBus, String modId) {
        Map<net.minecraft.world.entity.EntityType<?>, EntityRendererProvider<?>> entityProviders = new LinkedHashMap<>();
        Map<net.minecraft.world.level.block.entity.BlockEntityType<?>, BlockEntityRendererProvider<?>> blockProviders = new LinkedHashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders::put, blockProviders::put));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer, blockRenderer, resourceManager, modelSet, f_91062_);
        entityProviders.forEach((type, provider) -> entityRenderDispatcher.f_114362_.put(type, provider.m_174009_(context)));
        entityRenderDispatcher.f_114363_.put("default", new PlayerRenderer(context, false));
        entityRenderDispatcher.f_114363_.put("slim", new PlayerRenderer(context, true));
        modBus.post(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.f_114362_, entityRenderDispatcher.f_114363_, modelSet));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(blockRenderer, itemRenderer, entityRenderDispatcher, modelSet, f_91062_);
        blockProviders.forEach((type, provider) -> blockEntityRenderDispatcher.f_112253_.put(type, provider.m_173570_(blockContext)));
        List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        modBus.post(new RegisterShadersEvent(resourceManager, shaders));
        shaders.forEach(entry -> entry.getValue().accept(entry.getKey()));
        modBus.post(new ModelEvent.RegisterGeometryLoaders(GEOMETRY_LOADERS, modId));
        modBus.post(new RegisterDimensionSpecialEffectsEvent(DimensionSpecialEffects.EFFECTS));
        modBus.post(new RegisterClientReloadListenersEvent(reloadListeners));
        m_91391_();
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        // The dispatcher handed to this event is not kept, so commands registered on it never run
        // in this stub; Forge posts the event on login, with a dispatcher it keeps.
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(new CommandDispatcher<CommandSourceStack>()));
    }

    /** reloadResourcePacks(): runs every client reload listener over the client resources */
    public void m_91391_() {
        // Unlike Minecraft's reloadResourcePacks, which runs every reload listener asynchronously
        // and returns a future, this runs at once and only calls listeners that are
        // ResourceManagerReloadListener, so any other PreparableReloadListener is skipped.
        blockRenderer.clear();
        for (PreparableReloadListener listener : reloadListeners) {
            if (listener instanceof ResourceManagerReloadListener plain) plain.m_6213_(resourceManager);
        }
    }

    private void join(ServerPlayer player) {
        if (serverPlayer != null) logout();
        serverPlayer = player;
        NetworkRegistry.CLIENT_PLAYER = () -> serverPlayer;
        NetworkRegistry.CLIENT_TRACKS = this::tracks;
        connection = new ClientPacketListener(this, NetworkRegistry.CLIENT_CONNECTION);
        ServerGamePacketListenerImpl.CLIENT = this::fromServer;
        f_91072_ = new MultiPlayerGameMode(this, connection);
        enter(clientLevel(player.m_9236_().m_46472_()));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(f_91074_));
    }

    /** A packet the server sends to one player: applied when that player is the client's. */
    @SuppressWarnings("unchecked")
    private void fromServer(ServerPlayer player, Packet<?> packet) {
        if (connection == null || serverPlayer == null || !player.m_20148_().equals(serverPlayer.m_20148_())) return;
        // Only stop-sound, entity-event and block-entity-data packets reach the client listener,
        // and any other packet is dropped; the real client handles every clientbound packet.
        if (packet instanceof ClientboundStopSoundPacket || packet instanceof ClientboundEntityEventPacket || packet instanceof ClientboundBlockEntityDataPacket) {
            connection.receive((Packet<ClientGamePacketListener>) packet);
        }
    }

    private void enter(ClientLevel level) {
        if (f_91074_ != null && f_91073_ != null) f_91073_.removeLocal(f_91074_);
        f_91073_ = level;
        f_91074_ = new LocalPlayer(this, level, connection, serverPlayer);
        level.addLocal(f_91074_);
        f_91060_.m_109701_(level);
    }

    /** Logs the client out (launcher API): fires LoggingOut and drops the player and the screen. */
    public void logout() {
        if (serverPlayer == null) return;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        m_91152_(null);
        soundManager.m_120407_();
        if (f_91073_ != null) f_91073_.removeLocal(f_91074_);
        serverPlayer = null;
        NetworkRegistry.CLIENT_PLAYER = () -> null;
        NetworkRegistry.CLIENT_TRACKS = entity -> false;
        ServerGamePacketListenerImpl.CLIENT = (player, packet) -> { };
        f_91074_ = null;
        f_91073_ = null;
        connection = null;
        f_91072_ = null;
        f_91060_.m_109701_(null);
    }

    /** Follows the player into the level it is in now, and to its new object after a respawn (launcher API; tick does it too). */
    public void follow() {
        if (serverPlayer == null || f_91073_ == null) return;
        ServerPlayer now = serverPlayer.m_20194_() == null ? null : serverPlayer.m_20194_().m_6846_().m_11259_(serverPlayer.m_20148_());
        boolean replaced = now != null && now != serverPlayer;
        if (replaced) serverPlayer = now;
        ResourceKey<Level> dimension = serverPlayer.m_9236_().m_46472_();
        if (replaced || !dimension.equals(f_91073_.m_46472_())) enter(clientLevel(dimension));
    }

    /** The client level of a dimension, made on first use; it mirrors the server level of that dimension. */
    public ClientLevel clientLevel(ResourceKey<Level> dimension) {
        ServerLevel server = serverPlayer.m_20194_().m_129880_(dimension);
        if (server == null) throw new IllegalArgumentException("No server level " + dimension.m_135782_());
        ClientLevel level = levels.get(dimension);
        if (level == null || level.server() != server) levels.put(dimension, level = new ClientLevel(this, server));
        return level;
    }

    /** Whether a client level holds a copy of this server entity (the player itself aside). */
    private boolean tracks(net.minecraft.world.entity.Entity entity) {
        ClientLevel level = levels.get(entity.m_9236_().m_46472_());
        return entity != serverPlayer && level != null && level.copyOf(entity) != null;
    }

    /** Every client level made so far. */
    public List<ClientLevel> clientLevels() { return List.copyOf(levels.values()); }

    /** The server player the client plays as. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** One client tick (launcher API): network, levels mirrored, player input, screen, sounds, with ClientTickEvent START/END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        NetworkRegistry.deliverToClient();
        if (serverPlayer != null) {
            follow();
            for (ClientLevel level : levels.values()) level.sync();
            if (f_91080_ != null) f_91080_.m_86600_();
            f_91074_.clientTick();
            f_91063_.m_109148_();
        }
        soundManager.m_120389_(m_91104_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Draws one frame (launcher API) and returns the HUD text drawn, in order. */
    public List<String> frame(float partialTick) {
        this.partialTick = partialTick;
        GuiGraphics.clearRecorded();
        RenderSystem.resetDrawn();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), true);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        return List.copyOf(GuiGraphics.TEXT);
    }

    public List<String> frame() { return frame(1F); }

    /** setScreen(screen) */
    public void m_91152_(Screen screen) {
        // A null screen simply closes the current one here, whereas Minecraft opens the title
        // screen when no level is loaded or the death screen when the player is dead.
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** isPaused(): a pause screen is open */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }
    /** isLocalServer() */
    public boolean m_91396_() { return serverPlayer != null; }
    /** getConnection() */
    public ClientPacketListener m_91403_() { return connection; }
    /** getSingleplayerServer() */
    public net.minecraft.server.MinecraftServer m_91092_() { return serverPlayer == null ? null : serverPlayer.m_20194_(); }
    /** getResourceManager() */
    public ResourceManager m_91098_() { return resourceManager; }
    /** getBlockRenderer() */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }
    /** getEntityRenderDispatcher() */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }
    /** getItemRenderer() */
    public ItemRenderer m_91291_() { return itemRenderer; }
    /** getBlockColors() */
    public BlockColors m_91298_() { return blockColors; }
    /** renderBuffers() */
    public RenderBuffers m_91269_() { return renderBuffers; }
    /** getWindow() */
    public Window m_91268_() { return window; }
    /** getMainRenderTarget() */
    public RenderTarget m_91385_() { return mainRenderTarget; }
    /** getSoundManager() */
    public SoundManager m_91106_() { return soundManager; }
    /** getFrameTime() / partial tick of the frame */
    public float m_91296_() { return partialTick; }
    /** getPartialTick() */
    public float getPartialTick() { return partialTick; }
    /** getEntityModels() */
    public EntityModelSet m_167973_() { return modelSet; }
    /** getTextureAtlas(location): its sprite lookup */
    public java.util.function.Function<ResourceLocation, net.minecraft.client.renderer.texture.TextureAtlasSprite> m_91258_(ResourceLocation location) { return atlas(location)::m_118316_; }
    /** The HUD. */
    public Gui gui() { return gui; }
    /** The block entity renderers. */
    public BlockEntityRenderDispatcher blockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }

    /** Hook for a system message (chat or action bar) the server sends a player: false when the client's ClientChatReceivedEvent.System hid it. */
    public static boolean systemMessage(ServerPlayer player, net.minecraft.network.chat.Component message, boolean overlay) {
        Minecraft mc = instance;
        if (mc == null || mc.serverPlayer == null || !player.m_20148_().equals(mc.serverPlayer.m_20148_())) return true;
        return !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.client.event.ClientChatReceivedEvent.System(message, overlay));
    }

    /** Hook for the server's level sounds: the client plays one when its player is in that level, in range and not the one excluded. */
    public static void serverSound(Level level, net.minecraft.world.entity.player.Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft mc = instance;
        if (mc == null || mc.serverPlayer == null || mc.serverPlayer == except || mc.serverPlayer.m_9236_() != level) return;
        double range = Math.max(16.0D, 16.0D * volume);
        if (mc.serverPlayer.m_20275_(x, y, z) > range * range) return;
        mc.soundManager.m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), x, y, z));
    }

    /** Hook for a sound the server plays to one player only: the client plays it at its player when it is that player. */
    public static void playerSound(ServerPlayer player, SoundEvent sound, SoundSource source, float volume, float pitch) {
        Minecraft mc = instance;
        if (mc == null || mc.serverPlayer == null || !player.m_20148_().equals(mc.serverPlayer.m_20148_())) return;
        mc.soundManager.m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, RandomSource.m_216327_(), player.m_20185_(), player.m_20186_(), player.m_20189_()));
    }

    /** The atlas at a location, made on first use. */
    public static TextureAtlas atlas(ResourceLocation location) { return ATLASES.computeIfAbsent(location, TextureAtlas::new); }

    /** Bakes a model file whose "loader" names a registered geometry loader; null when none is registered under it. */
    public static BakedModel bakeCustom(ResourceLocation model, JsonObject json) {
        IGeometryLoader<?> loader = GEOMETRY_LOADERS.get(new ResourceLocation(json.get("loader").getAsString()));
        if (loader == null) return null;
        // This context never reads the JSON's gui_light or display entries: it always reports side
        // lighting, a 3D GUI item and no transforms, whereas the game's block models take these
        // from the file or its parents.
        IGeometryBakingContext context = new IGeometryBakingContext() {
            public String getModelName() { return model.toString(); }
            public boolean useAmbientOcclusion() { return !json.has("ambientocclusion") || json.get("ambientocclusion").getAsBoolean(); }
            public boolean useBlockLight() { return true; }
            public boolean isGui3d() { return true; }
            public ItemTransforms getTransforms() { return ItemTransforms.f_111786_; }
            public ResourceLocation getRenderTypeHint() { return json.has("render_type") ? new ResourceLocation(json.get("render_type").getAsString()) : null; }
        };
        // The model getter passed here returns null for any location, unlike the game's baker,
        // which loads the referenced model.
        return loader.read(json, null).bake(context, (location, state) -> null, Material::m_119204_, new ModelState() { }, ItemOverrides.f_111734_, model);
    }
}
