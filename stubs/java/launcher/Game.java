// Plain stand-in launcher doing the host's part: loads the mod as Forge does, runs the world, the client and the console.
package launcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Function;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.worldselection.WorldCreationContext;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;
import net.minecraftforge.registries.RegisterEvent;

/** One world being played; the mod itself is loaded once per JVM (as in the game, across worlds). */
public final class Game implements Function<String, String> {
    private static final StringBuilder OUT = new StringBuilder();
    private static FMLJavaModLoadingContext mod;
    private static String modId;
    private final MinecraftServer server;
    private ServerPlayer player;
    private boolean stopped;

    static void print(String line) { OUT.append(line).append('\n'); }

    /** Opens (creates or loads) the world in dir with one operator player logged in. */
    public static Object open(Path dir) throws Exception {
        ServerPlayer.OUTPUT = (p, line) -> print("[" + p.m_6302_() + "] " + line);
        net.minecraft.client.sounds.SoundManager.HEARD = sound -> print("[" + Minecraft.m_91087_().f_91074_.m_6302_() + "] sound: " + sound);
        if (mod == null) loadMods();
        return new Game(dir);
    }

    /** The game closing (console exit). */
    public static void shutdown() { MinecraftForge.EVENT_BUS.post(new GameShuttingDownEvent()); }

    // ---- loading the mod, as Forge does ----
    private static void loadMods() throws Exception {
        Mods mods = Mods.read();
        ClassLoader cl = Game.class.getClassLoader();
        List<FMLJavaModLoadingContext> loaded = new ArrayList<>();
        int subscribed = 0;
        for (String id : mods.modIds) {
            String cls = mods.modClasses.stream().filter(m -> m[0].equals(id)).map(m -> m[1]).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no @Mod(\"" + id + "\") class"));
            FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(id);
            FMLJavaModLoadingContext.set(context);
            Class.forName(cls, true, cl).getDeclaredConstructor().newInstance();
            for (Mods.Subscriber s : mods.subscribers) {
                boolean ours = s.modid().isEmpty() ? mods.modIds.size() == 1 : s.modid().equals(id);
                if (!ours || !s.dists().contains(FMLEnvironment.dist.name())) continue;
                (s.bus().equals("MOD") ? context.getModEventBus() : MinecraftForge.EVENT_BUS).register(Class.forName(s.className(), true, cl));
                subscribed++;
            }
            loaded.add(context);
            mod = context;
            modId = id;
        }
        List<Registry<?>> registries = new ArrayList<>(List.of(BuiltInRegistries.f_256975_, BuiltInRegistries.f_257033_));
        // After blocks and items, the other registries follow BuiltInRegistries' own order, while
        // Forge sorts them by name before posting.
        for (Registry<?> r : BuiltInRegistries.f_257047_) if (!registries.contains(r)) registries.add(r);
        for (Registry<?> r : registries) for (FMLJavaModLoadingContext c : loaded) post(c, new RegisterEvent(r.m_123023_(), r));
        var attributes = new LinkedHashMap<EntityType<? extends LivingEntity>, AttributeSupplier>();
        for (FMLJavaModLoadingContext c : loaded) post(c, new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        for (FMLJavaModLoadingContext c : loaded) {
            FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
            post(c, setup);
            // Enqueued work runs right after each mod's own setup event, while Forge runs it only
            // once every mod's setup event has been dispatched.
            setup.runEnqueuedWork();
        }
        for (CreativeModeTab tab : BuiltInRegistries.f_279662_) tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(true));
        print("loaded mods " + mods.modIds + " (" + subscribed + " event subscribers)");
    }

    private static void post(FMLJavaModLoadingContext c, Event event) {
        FMLJavaModLoadingContext.set(c);
        c.getModEventBus().post(event);
    }

    // ---- the world ----
    private Game(Path dir) throws IOException {
        Files.createDirectories(dir);
        Path levelDat = dir.resolve("level.dat");
        boolean fresh = !Files.exists(levelDat);
        if (!fresh) missingMappings(NbtIo.m_128937_(levelDat).m_128469_("fml").m_128469_("Registries"));
        else {
            // The create-world screen: its state starts from the default options, its seed field is what the player sees.
            var ui = new WorldCreationUiState(dir.toAbsolutePath().getParent(), new WorldCreationContext(WorldOptions.m_247394_()), Optional.empty(), OptionalLong.empty());
            print("create world: seed field \"" + ui.m_267747_() + "\"");
        }
        server = new MinecraftServer(dir);
        server.start();
        print((fresh ? "created world " : "loaded world ") + dir + " (seed " + server.seed() + ", " + server.m_129784_().size() + " levels)");
        player = login("Player", 4);
    }

    /** Saved ids no longer registered: MissingMappingsEvent per registry; remapped ones then load as their target. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void missingMappings(CompoundTag saved) {
        for (String name : saved.m_128431_()) {
            Registry<?> registry = BuiltInRegistries.f_257047_.m_7745_(new ResourceLocation(name));
            if (!(registry instanceof IForgeRegistry forge)) continue;
            List<MissingMappingsEvent.Mapping<?>> missing = new ArrayList<>();
            for (Tag t : saved.m_128437_(name, Tag.TAG_STRING)) {
                ResourceLocation id = new ResourceLocation(t.m_7916_());
                if (!forge.containsKey(id)) missing.add(new MissingMappingsEvent.Mapping<>(forge, id));
            }
            if (missing.isEmpty()) continue;
            MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(registry.m_123023_(), forge, missing));
            for (MissingMappingsEvent.Mapping<?> m : missing) {
                // Only a remap target is acted on here, so a listener's choice to ignore, warn or
                // fail, which Forge's mappings also allow, looks the same as no answer.
                if (m.getTarget() != null) {
                    ResourceLocation to = forge.getKey(m.getTarget());
                    alias(registry, m.getKey(), to);
                    print("remapped " + name + " " + m.getKey() + " -> " + to);
                } else print("missing " + name + " " + m.getKey());
            }
        }
    }

    private static void alias(Registry<?> registry, ResourceLocation from, ResourceLocation to) {
        try {
            registry.getClass().getMethod("addAlias", ResourceLocation.class, ResourceLocation.class).invoke(registry, from, to);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("registry " + registry + " cannot alias " + from + " -> " + to, e);
        }
    }

    /** The registry snapshot kept in level.dat (as Forge does, under fml/Registries): every id of every registry. */
    private void saveSnapshot() throws IOException {
        Path levelDat = server.worldFolder().resolve("level.dat");
        CompoundTag root = NbtIo.m_128937_(levelDat);
        CompoundTag registries = new CompoundTag();
        for (Registry<?> r : BuiltInRegistries.f_257047_) {
            ListTag ids = new ListTag();
            // Only names are written, while Forge's snapshot also keeps each entry's numeric id.
            for (ResourceLocation id : r.m_6566_()) ids.add(StringTag.m_129297_(id.toString()));
            registries.m_128365_(r.m_123023_().m_135782_().toString(), ids);
        }
        CompoundTag fml = new CompoundTag();
        fml.m_128365_("Registries", registries);
        root.m_128365_("fml", fml);
        NbtIo.m_128944_(root, levelDat);
    }

    private ServerPlayer login(String name, int permission) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) {
            p = new ServerPlayer(server, server.m_129783_(), name);
            p.setPermissionLevel(permission);
            server.m_6846_().login(p);
        }
        Minecraft.start(p, mod.getModEventBus(), modId);
        return p;
    }

    private void tick() {
        NetworkRegistry.deliverToServer();
        server.tickServer();
        Minecraft mc = Minecraft.m_91087_();
        mc.tick();
        mc.frame();
    }

    private void stop() throws IOException {
        if (stopped) return;
        stopped = true;
        Minecraft.m_91087_().logout();
        server.stop();
        saveSnapshot();
        print("stopped; world saved");
    }

    // ---- the console ----
    @Override
    public String apply(String line) {
        if (line != null) {
            OUT.setLength(0);
            try {
                run(line.trim());
            } catch (Exception | Error e) {
                print("error: " + e);
                e.printStackTrace();
            }
        }
        String out = OUT.toString();
        OUT.setLength(0);
        return out;
    }

    private void run(String line) throws Exception {
        if (line.isEmpty()) return;
        if (stopped) throw new IllegalStateException("the server has stopped");
        if (line.startsWith("/")) {
            // The command is dispatched straight on the server, skipping the client-side steps
            // that a typed command passes through in the game.
            server.m_129892_().m_230957_(CommandSourceStack.of(player), line);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "login" -> player = login(a[1], 0);
            case "as" -> {
                ServerPlayer p = server.m_6846_().m_11255_(a[1]);
                if (p == null) throw new IllegalArgumentException("no player " + a[1] + " is logged in");
                player = login(a[1], 0);
            }
            case "hold", "offhand" -> {
                Item item = BuiltInRegistries.f_257033_.m_6612_(new ResourceLocation(a[1]))
                        .orElseThrow(() -> new IllegalArgumentException("no item " + a[1]));
                InteractionHand hand = a[0].equals("hold") ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                player.m_21008_(hand, new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1));
                print("holding " + describe(player.m_21120_(hand)) + (hand == InteractionHand.OFF_HAND ? " in the off hand" : ""));
            }
            case "use" -> useKey("use", null);
            case "click" -> {
                if (a.length > 1 && a[1].equals("entity")) {
                    Entity target = player.m_284548_().m_6815_(Integer.parseInt(a[2]));
                    if (target == null) throw new IllegalArgumentException("no entity " + a[2] + " here");
                    if (key(1, InteractionHand.MAIN_HAND)) return;
                    print("click entity " + a[2] + ": " + player.m_36157_(target, InteractionHand.MAIN_HAND));
                    return;
                }
                BlockPos pos = pos(a, 1);
                Direction face = a.length > 4 ? Direction.valueOf(a[4].toUpperCase(Locale.ROOT)) : Direction.UP;
                useKey("click " + xyz(pos), new BlockHitResult(Vec3.m_82512_(pos).m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.5)), face, pos, false));
            }
            case "break" -> {
                BlockPos pos = pos(a, 1);
                if (key(0, InteractionHand.MAIN_HAND)) return;
                print("break " + xyz(pos) + ": " + (player.f_8941_.startDestroyBlock(pos, Direction.UP) ? "broken" : "refused"));
            }
            case "press" -> {
                var o = Minecraft.m_91087_().f_91066_;
                var keys = Map.of("forward", o.f_92085_, "left", o.f_92086_, "back", o.f_92087_, "right", o.f_92088_, "jump", o.f_92089_);
                boolean counted = a[a.length - 1].matches("\\d+");
                List<KeyMapping> held = new ArrayList<>();
                for (int i = 1; i < a.length - (counted ? 1 : 0); i++) {
                    if (!keys.containsKey(a[i])) throw new IllegalArgumentException("no key " + a[i] + " (keys: forward, back, left, right, jump)");
                    held.add(keys.get(a[i]));
                }
                held.forEach(k -> k.m_7249_(true));
                try {
                    for (int i = 0, n = counted ? Integer.parseInt(a[a.length - 1]) : 1; i < n; i++) tick();
                } finally {
                    held.forEach(k -> k.m_7249_(false));
                }
                print(where(player));
            }
            case "move" -> move(new Vec3(coord(a[1], player.m_20185_()), coord(a[2], player.m_20186_()), coord(a[3], player.m_20189_())));
            case "look" -> {
                if (a.length > 3) {
                    Vec3 d = new Vec3(coord(a[1], player.m_20185_()), coord(a[2], player.m_20188_()), coord(a[3], player.m_20189_())).m_82546_(player.m_146892_());
                    look((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)), (float) Math.toDegrees(-Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
                } else look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
                print(where(player));
            }
            case "where" -> print(where(player));
            case "block" -> {
                BlockPos pos = pos(a, 1);
                String seen = describe(player.m_9236_().m_8055_(pos));
                var client = Minecraft.m_91087_().f_91073_;
                String own = client == null || client.m_46472_() != player.m_9236_().m_46472_() ? seen : describe(client.m_8055_(pos));
                print("block " + xyz(pos) + ": " + seen + (own.equals(seen) ? "" : " (client sees " + own + ")"));
            }
            case "near" -> {
                double r = a.length > 1 ? Double.parseDouble(a[1]) : 16;
                for (Entity e : player.m_9236_().m_6249_(player, player.m_20191_().m_82400_(r), e -> true)) print(describe(e));
            }
            case "hud" -> {
                for (String s : Minecraft.m_91087_().frame()) print("hud: " + s);
            }
            case "drawn" -> {
                Minecraft.m_91087_().frame();
                new java.util.TreeMap<>(com.mojang.blaze3d.systems.RenderSystem.drawn()).forEach((k, v) -> print("drawn: " + k + " " + v));
                float[] c = com.mojang.blaze3d.systems.RenderSystem.getShaderFogColor();
                print(String.format(Locale.ROOT, "fog: %.1f %.1f %.2f %.2f %.2f", com.mojang.blaze3d.systems.RenderSystem.getShaderFogStart(),
                        com.mojang.blaze3d.systems.RenderSystem.getShaderFogEnd(), c[0], c[1], c[2]));
                float[] t = net.minecraft.client.renderer.GameRenderer.chunkShader().m_173348_("ColorModulator").values();
                if (t.length == 4) print(String.format(Locale.ROOT, "terrain: %.2f %.2f %.2f %.2f", t[0], t[1], t[2], t[3]));
                for (var f : net.minecraft.client.gui.GuiGraphics.FILLS) print(String.format(Locale.ROOT, "fill: %.0f %.0f %.0f %.0f #%08x", f.x1(), f.y1(), f.x2(), f.y2(), f.color()));
            }
            case "tabs" -> {
                for (CreativeModeTab tab : BuiltInRegistries.f_279662_) print("tab " + tab.m_40786_().getString() + ": " + String.join(" ", tab.m_260957_().stream().map(s -> String.valueOf(BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()))).toList()));
            }
            case "drop" -> print("drop: " + (player.m_182294_(false) ? "dropped" : "refused") + ", holding " + describe(player.m_21205_()));
            case "hurt" -> {
                if (a.length > 1) player.m_6469_(player.m_269291_().m_269341_(), Float.parseFloat(a[1]));
                print(String.format(Locale.ROOT, "health %.1f food %d saturation %.1f%s", player.m_21223_(), player.m_36324_().m_38702_(),
                        player.m_36324_().m_38722_(), player.m_6084_() ? "" : " (dead)"));
            }
            case "respawn" -> {
                if (player.m_6084_()) throw new IllegalStateException(player.m_6302_() + " is alive");
                player = player.respawn(false);
                Minecraft.m_91087_().follow();
                print(where(player));
            }
            case "set" -> {
                BlockPos pos = pos(a, 1);
                var block = BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation(a[4])).orElseThrow(() -> new IllegalArgumentException("no block " + a[4]));
                BlockState state = block.m_49966_();
                for (int i = 5; i < a.length; i++) {
                    String[] kv = a[i].split("=");
                    Property<?> prop = block.m_49965_().m_61081_(kv[0]);
                    state = state.m_61124_(prop, prop.m_6215_(kv[1]).orElseThrow());
                }
                player.m_9236_().m_7731_(pos, state, 3);
                print("set " + xyz(pos) + ": " + describe(player.m_9236_().m_8055_(pos)));
            }
            case "piston" -> print("piston " + xyz(pos(a, 1)) + ": " + (net.minecraft.world.level.block.piston.PistonBaseBlock.move(player.m_9236_(), pos(a, 1), a[4].equals("extend")) ? "moved" : "refused"));
            case "explode" -> {
                var blast = player.m_9236_().m_254849_(null, coord(a[1], player.m_20185_()), coord(a[2], player.m_20186_()), coord(a[3], player.m_20189_()),
                        Float.parseFloat(a[4]), Level.ExplosionInteraction.TNT);
                print("explode: " + blast.m_46081_().size() + " blocks, " + blast.hitEntities().size() + " entities hit");
            }
            case "inventory" -> {
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (!player.m_150109_().m_8020_(i).m_41619_()) print("slot " + i + ": " + describe(player.m_150109_().m_8020_(i)));
            }
            case "stop" -> stop();
            default -> print("unknown: " + a[0] + " (verbs: /command, tick [n], login <name>, as <name>, hold <item> [count], offhand <item> [count], use, "
                    + "click <x> <y> <z> [face], click entity <id>, break <x> <y> <z>, move <x> <y> <z>, press <key>... [ticks], look <yaw> <pitch>|<x> <y> <z>, "
                    + "where, block <x> <y> <z>, near [radius], hud, drawn, tabs, drop, hurt [amount], respawn, "
                    + "set <x> <y> <z> <block> [prop=value...], piston <x> <y> <z> extend|retract, explode <x> <y> <z> <radius>, inventory, stop)");
        }
    }

    /** The client's use/attack key for a hand: InputEvent.InteractionKeyMappingTriggered; true when a listener cancelled it. */
    private static boolean key(int button, InteractionHand hand) {
        Minecraft mc = Minecraft.m_91087_();
        var mapping = button == 0 ? mc.f_91066_.f_92095_ : mc.f_91066_.f_92096_;
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(button, mapping, hand));
        if (cancelled) print((button == 0 ? "attack" : "use") + " key: cancelled");
        return cancelled;
    }

    /**
     * The use key on a block (hit) or in the air (null hit): each hand in turn, the main hand first, uses the block (on the
     * client, then on the server, which sends the client that block and the one on the clicked face), then its item; the
     * off hand has its turn only when the main hand's use did not take.
     */
    private void useKey(String what, BlockHitResult hit) {
        Minecraft mc = Minecraft.m_91087_();
        for (InteractionHand hand : InteractionHand.values()) {
            if (key(1, hand)) return;
            ItemStack stack = player.m_21120_(hand);
            InteractionResult r = InteractionResult.PASS;
            if (hit != null) {
                mc.f_91072_.m_233732_(mc.f_91074_, hand, hit);
                r = player.f_8941_.m_7179_(player, player.m_9236_(), stack, hand, hit);
                for (BlockPos p : List.of(hit.m_82425_(), hit.m_82425_().m_121945_(hit.m_82434_())))
                    if (mc.f_91073_.m_46472_() == player.m_9236_().m_46472_()) mc.f_91073_.m_7731_(p, player.m_9236_().m_8055_(p), 19);
            }
            if (!r.m_19077_() && r != InteractionResult.FAIL && !stack.m_41619_()) r = player.f_8941_.m_6261_(player, player.m_9236_(), stack, hand);
            if (hand == InteractionHand.MAIN_HAND || hit != null || !stack.m_41619_()) print(what + (hand == InteractionHand.MAIN_HAND ? "" : " (off hand)") + ": " + r);
            if (r.m_19077_() || r == InteractionResult.FAIL) return;
        }
    }

    /** Walks toward target with block collisions, at most 0.3 blocks per tick, one tick per step; blocked once a step brings it no nearer. */
    private void move(Vec3 target) {
        for (int i = 0; i < 2000; i++) {
            Vec3 d = target.m_82546_(player.m_20182_());
            if (d.m_82553_() < 0.01) break;
            Level before = player.m_9236_();
            // The server player is moved here and one tick is run per step, while in the game the
            // client computes movement and reports positions to the server.
            player.m_6478_(MoverType.SELF, d.m_82553_() > 0.3 ? d.m_82541_().m_82490_(0.3) : d);
            tick();
            if (player.m_9236_() != before) break;
            if (player.m_20182_().m_82554_(target) > d.m_82553_() - 1e-3) {
                print("blocked");
                break;
            }
        }
        print(where(player));
    }

    /** Turns the client's player, as the mouse does, and the server player it tells (which, as on the host's rotation packet, keeps no old rotation). */
    private void look(float yaw, float pitch) {
        for (var p : List.of(player, Minecraft.m_91087_().f_91074_)) {
            p.m_146922_(yaw);
            p.m_146926_(pitch);
            p.m_5616_(yaw);
        }
        player.f_19859_ = yaw;
        player.f_19860_ = pitch;
    }

    private static double coord(String s, double base) {
        return s.startsWith("~") ? base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0) : Double.parseDouble(s);
    }

    private BlockPos pos(String[] a, int i) {
        return BlockPos.m_274561_(coord(a[i], player.m_20185_()), coord(a[i + 1], player.m_20186_()), coord(a[i + 2], player.m_20189_()));
    }

    private static String xyz(BlockPos p) { return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_(); }

    private static String where(ServerPlayer p) {
        return String.format(Locale.ROOT, "%s at %s %.2f %.2f %.2f facing %.1f %.1f", p.m_6302_(), p.m_9236_().m_46472_().m_135782_(),
                p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), p.m_146909_());
    }

    private static String describe(ItemStack stack) {
        return stack.m_41619_() ? "nothing" : stack.m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String describe(BlockState state) {
        StringBuilder s = new StringBuilder(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        String sep = "[";
        for (var e : state.m_61148_().entrySet()) {
            s.append(sep).append(e.getKey().m_61708_()).append('=').append(((Property) e.getKey()).m_6940_((Comparable) e.getValue()));
            sep = ",";
        }
        return sep.equals(",") ? s.append(']').toString() : s.toString();
    }

    private static String describe(Entity e) {
        String s = String.format(Locale.ROOT, "entity %d %s at %.2f %.2f %.2f", e.m_19879_(), BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()),
                e.m_20185_(), e.m_20186_(), e.m_20189_());
        if (e instanceof ServerPlayer p) return s + " player " + p.m_6302_();
        CompoundTag tag = e.m_20240_(new CompoundTag());
        return tag.m_128441_("Slot") ? s + " slot " + tag.m_128461_("Slot") : s;
    }
}
