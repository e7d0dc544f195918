/*
 * Registers the mod's content with Forge and wires up its event handlers. Static initialisers fill
 * deferred registers for blocks, items, entity types, block entity types, sound events and a
 * creative tab. They run at class load in source order, so every field a later initialiser uses is
 * declared above it. The constructor attaches those registers to the mod event bus, where Forge
 * creates each entry from its supplier. It also subscribes the attribute and common-setup
 * listeners, plus three handler classes on the game bus. Sound events are kept by name in
 * SOUND_EVENTS so that sound() can fetch them after registration.
 */
package com.evtenia.twodoors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.engine.core.Settings;
import com.evtenia.twodoors.engine.core.platform_specific.Config;
import com.evtenia.twodoors.engine.util.Entry;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.entity.Doorman;
import com.evtenia.twodoors.network.Hud;
import com.evtenia.twodoors.world.Freakity;
import com.evtenia.twodoors.world.Sessions;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(Doors.ID)
public final class Doors {
    public static final String ID = "twodoors";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, ID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, ID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ID);
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, ID);
    /**
     * Maps each sound event name to its registry object, in registration order; the same string is
     * both the key and the registry path.
     */
    public static final Map<String, RegistryObject<SoundEvent>> SOUND_EVENTS = new LinkedHashMap<>();
    static {
        // Each Freakity line gets an event named "freakity." plus the line, so a line "x" becomes
        // "freakity.x".
        for (String line : Freakity.LINES) {
            String event = "freakity." + line;
            // The supplier captures this iteration's name and runs only when Forge fires the sound
            // registry event, creating the SoundEvent for twodoors:<name>.
            SOUND_EVENTS.put(event, SOUNDS.register(event, () -> SoundEvent.m_262824_(id(event))));
        }
        for (String event : List.of("court.return", "window_face.sighting", "scene.sunset", "scene.house", "scene.celestial", "scene.sky", "monster.chase", "head.breathing", "carnival.chase", "scene.carnival", "scene.neighbourhood", "scene.doorkeeper", "keeper.placement", "scene.terrain", "pink.appear", "scene.cave", "village.chase", "scanner.chase", "keeper.switch", "dog.reveal", "dog.breach", "village.notice", "ice.cone", "ice.chase", "keeper.arrival", "keeper.impact", "giants.strike", "doorman.end", "doorman.help", "doorman.retreat")) {
            SOUND_EVENTS.put(event, SOUNDS.register(event, () -> SoundEvent.m_262824_(id(event))));
        }
        SOUND_EVENTS.put("peephole.use", SOUNDS.register("peephole.use", () -> SoundEvent.m_262824_(id("peephole.use"))));
        for (String event : List.of("shotgun.fire", "hall.break", "doorman.slam","doorman.departure", "clown.chase", "clown.stop", "baby.small", "baby.growth","rewind.ticking", "rewind.end", "open", "close", "ambience", "tension", "step", "attack",  "murmur", "freakity", "horse.conceal", "horse.hide", "horse.hideout", "horse.timeout", "horse.horse", "horse.chase", "horse.movement")) {
            SOUND_EVENTS.put(event, SOUNDS.register(event, () -> SoundEvent.m_262824_(id(event))));
        }
        // Extra event names come from a bundled JSON resource; if it is absent the stream is null
        // and this step is skipped, leaving only the names listed above.
        try (var stream = Doors.class.getResourceAsStream("/assets/twodoors/voice_events.json")) {
            if (stream != null) {
                // Expects a top-level object whose "events" array holds plain strings; each string
                // becomes an event name, registered exactly like the fixed lists.
                JsonArray configuredEvents = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("events");
                for (JsonElement element : configuredEvents) {
                    String event = element.getAsString();
                    SOUND_EVENTS.put(event, SOUNDS.register(event, () -> SoundEvent.m_262824_(id(event))));
                }
            }
        } catch (IOException e) {
            // Turning the I/O failure into an unchecked exception makes class initialisation fail
            // instead of going on with a partial sound table.
            throw new IllegalStateException("Voice registry could not load", e);
        }
    }

    /**
     * Declared after the sound block but before the second static block, which registers the tab
     * and so needs this register to exist.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, ID);

    /**
     * Forge builds this class as the mod entry point; the three Entry objects and Hud.init run
     * before any register is attached to the bus.
     */
    public Doors() {
        new Entry();
        new com.evtenia.twodoors.engine.core.platform_specific.Entry();
        new com.evtenia.twodoors.engine.peripheral.platform_specific.Entry();
        Hud.init();
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching a deferred register to the mod bus is what makes Forge call its suppliers; an
        // entry left out here would never be created, and get() on it would fail.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        BLOCK_ENTITIES.register(bus);
        SOUNDS.register(bus);
        TABS.register(bus);
        // The method references are bound to this instance; both handlers run later, when the mod
        // bus posts their events.
        bus.addListener(this::attributes);
        bus.addListener(this::setupPortals);
        // Registering the classes themselves subscribes their static handlers on the game-wide
        // bus, not on the mod bus.
        MinecraftForge.EVENT_BUS.register(Sessions.class);
        MinecraftForge.EVENT_BUS.register(Protection.class);
        MinecraftForge.EVENT_BUS.register(Commands.class);
    }

    /**
     * A living entity type needs an attribute set before it can spawn; the two given here come
     * from Doorman.attributes() and Actor.attributes().
     */
    private void attributes(EntityAttributeCreationEvent event) {
        event.put(DOORMAN.get(), Doorman.attributes().m_22265_());
        event.put(SCENE_ENTITY.get(), Actor.attributes().m_22265_());
    }

    /**
     * enqueueWork defers the body until after the parallel setup phase, so the shared Config
     * object is edited on the main thread.
     */
    private void setupPortals(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            var config = Config.getConfig();
            // Overrides the loaded config with fixed values: no update or warning checks, vanilla
            // nether and end portal modes, no mirror creation or alternate dimensions, and a
            // portal layer limit of 2.
            config.enableUpdateNotification = false;
            config.checkModInfoFromInternet = false;
            config.enableWarning = false;
            config.netherPortalMode = Settings.NetherPortalMode.vanilla;
            config.endPortalMode = Settings.EndPortalMode.vanilla;
            config.enableMirrorCreation = false;
            config.enableAlternateDimensions = false;
            config.maxPortalLayer = 2;
            // Called last so that whatever reacts to the change sees every field already set.
            config.onConfigChanged();
        });
    }

    /**
     * Role each door is built with; door() passes it to the Door block constructor.
     */
    public enum DoorRole {LEFT, RIGHT, RETURN}

    /**
     * Each door() call also registers an item of the same name, so these seven fields yield seven
     * blocks and seven items.
     */
    public static final RegistryObject<Block> TEAL_DOOR = door("teal_door", DoorRole.LEFT);
    public static final RegistryObject<Block> RED_DOOR = door("red_door", DoorRole.RIGHT);
    public static final RegistryObject<Block> EXIT_DOOR = door("exit_door", DoorRole.RETURN);
    public static final RegistryObject<Block> BLUE_DOOR = door("blue_door", DoorRole.LEFT);
    public static final RegistryObject<Block> GREEN_DOOR = door("green_door", DoorRole.RIGHT);
    public static final RegistryObject<Block> BROWN_DOOR = door("brown_door", DoorRole.RIGHT);
    public static final RegistryObject<Block> SLATTED_DOOR = door("slatted_door", DoorRole.RIGHT);
    /**
     * The two tile blocks and blood copy the behaviour of existing vanilla blocks and get their
     * items through block().
     */
    public static final RegistryObject<Block> WALL_TILE = block("wall_tile", BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50387_));
    public static final RegistryObject<Block> OLIVE_TILE = block("olive_tile", BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50300_));
    public static final RegistryObject<Block> BLOOD = block("blood", BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50350_).m_60910_());
    /**
     * These four blocks get their items in the static block below; no item is registered in this
     * class for the other blocks in this group.
     */
    public static final RegistryObject<Block> STOOL = BLOCKS.register("stool", Seat::new);
    public static final RegistryObject<Block> CHAIR = BLOCKS.register("chair", () -> new Prop(Prop.Shape.CHAIR));
    public static final RegistryObject<Block> MONITOR = BLOCKS.register("monitor", () -> new Prop(Prop.Shape.MONITOR));
    public static final RegistryObject<Block> PORTRAIT = BLOCKS.register("portrait", () -> new Prop(Prop.Shape.PORTRAIT));
    public static final RegistryObject<Block> STARFIELD_SURFACE = BLOCKS.register("starfield_surface", Starfield::new);
    public static final RegistryObject<Block> IRON_DOOR_PANEL = BLOCKS.register("iron_door_panel", Panel::new);
    public static final RegistryObject<Block> GLASS_HATCH = BLOCKS.register("glass_hatch", Hatch::new);
    public static final RegistryObject<Block> VILLAGE_STRUCTURE = BLOCKS.register("village_structure", Structure::new);
    /**
     * Each block entity type is tied to one block, fetched with get() inside the supplier; this
     * works because Forge registers blocks before block entity types. The doorman seat type is
     * attached to STOOL.
     */
    public static final RegistryObject<BlockEntityType<Building>> VILLAGE_STRUCTURE_ENTITY = BLOCK_ENTITIES.register("village_structure", () -> BlockEntityType.Builder.m_155273_(Building::new, VILLAGE_STRUCTURE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<Stars>> STARFIELD_SURFACE_ENTITY = BLOCK_ENTITIES.register("starfield_surface", () -> BlockEntityType.Builder.m_155273_(Stars::new, STARFIELD_SURFACE.get()).m_58966_(null));
    public static final RegistryObject<BlockEntityType<Cushion>> DOORMAN_SEAT_ENTITY = BLOCK_ENTITIES.register("doorman_seat", () -> BlockEntityType.Builder.m_155273_(Cushion::new, STOOL.get()).m_58966_(null));
    public static final RegistryObject<Item> INVITATION = ITEMS.register("invitation", () -> new Invitation(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> SCANNER = ITEMS.register("scanner", () -> new Scanner(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> PEEPHOLE = ITEMS.register("peephole", () -> new Tool(Tool.Kind.PEEPHOLE, 3));
    public static final RegistryObject<Item> RETURN_TOTEM = ITEMS.register("return_totem", () -> new Tool(Tool.Kind.TOTEM, 1));
    public static final RegistryObject<Item> REWIND = ITEMS.register("rewind", () -> new Tool(Tool.Kind.REWIND, 3));
    public static final RegistryObject<Item> SHOTGUN = ITEMS.register("shotgun", () -> new Tool(Tool.Kind.SHOTGUN, 8));
    public static final RegistryObject<Item> HAT = ITEMS.register("doorman_hat", Hat::new);
    /**
     * Entity types are built when the entity registry fires; the string passed last is the id
     * "twodoors:<name>".
     */
    public static final RegistryObject<EntityType<com.evtenia.twodoors.entity.Doorman>> DOORMAN = ENTITIES.register("doorman", () -> EntityType.Builder.m_20704_(com.evtenia.twodoors.entity.Doorman::new, MobCategory.CREATURE).m_20699_(0.6F, 1.95F).m_20702_(12).m_20717_(2).m_20712_(Doors.ID + ":doorman"));
    public static final RegistryObject<EntityType<Actor>> SCENE_ENTITY = ENTITIES.register("scene_entity", () -> EntityType.Builder.m_20704_(Actor::new, MobCategory.MONSTER).m_20699_(0.8F, 2.2F).m_20702_(16).m_20717_(2).m_20712_(Doors.ID + ":scene_entity"));
    public static final RegistryObject<EntityType<com.evtenia.twodoors.entity.Structure>> MOVING_STRUCTURE = ENTITIES.register("moving_structure", () -> EntityType.Builder.m_20704_(com.evtenia.twodoors.entity.Structure::new, MobCategory.MISC).m_20699_(0.1F, 0.1F).m_20702_(16).m_20717_(20).m_20712_(Doors.ID + ":moving_structure"));
    public static final RegistryObject<EntityType<com.evtenia.twodoors.entity.Portal>> STORY_PORTAL = ENTITIES.register("story_portal", () -> EntityType.Builder.m_20704_(com.evtenia.twodoors.entity.Portal::new, MobCategory.MISC).m_20699_(1.0F, 2.0F).m_20702_(12).m_20717_(20).m_20719_().m_20712_(Doors.ID + ":story_portal"));

    /**
     * Every door shares the same base properties and block set type and differs only in name and
     * role. Its DoubleHighBlockItem resolves the block lazily through block.get(), which is ready
     * because blocks register before items.
     */
    private static RegistryObject<Block> door(String name, DoorRole role) {
        RegistryObject<Block> block = BLOCKS.register(name, () -> new Door(BlockBehaviour.Properties.m_60926_(net.minecraft.world.level.block.Blocks.f_50166_).m_60913_(5.0F, 6.0F), BlockSetType.f_271198_, role));
        ITEMS.register(name, () -> new DoubleHighBlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Same pattern for a plain Block: the supplier captures the given properties and uses them
     * when the block is built.
     */
    private static RegistryObject<Block> block(String name, BlockBehaviour.Properties props) {
        var block = BLOCKS.register(name, () -> new Block(props));
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    static {
        // The item takes its name from each block's registry id, so for STOOL it is "stool" and
        // the block and item share one name.
        for (var block : List.of(STOOL, CHAIR, MONITOR, PORTRAIT)) ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
        // The spawn egg is given the DOORMAN registry object rather than the type itself, so the
        // type is resolved only after entity registration; the two ints are its base and spot
        // colours.
        ITEMS.register("doorman_spawn_egg", () -> new ForgeSpawnEggItem(DOORMAN, 0xFAF8EE, 0xB30000, new Item.Properties()));
        // The tab lists every ITEMS entry except door items, recognised as DoubleHighBlockItem,
        // and the invitation, and uses the hat as its icon. The filter runs when the tab is
        // filled, after all items exist.
        TABS.register("main", () -> CreativeModeTab.builder().m_257941_(Component.m_237113_("2doors.jar")).m_257737_(() -> new ItemStack(HAT.get())).m_257501_((params, output) -> ITEMS.getEntries().stream().filter(entry -> !(entry.get() instanceof DoubleHighBlockItem) && entry != INVITATION).forEach(entry -> output.m_246326_(entry.get()))).m_257652_());
    }

    /**
     * Builds a location in this mod's namespace; for example, id("open") gives twodoors:open.
     */
    public static ResourceLocation id(String path) { return new ResourceLocation(ID, path); }

    /**
     * Only names put into SOUND_EVENTS work: an unknown name gets null from the map and the call
     * throws, as does a call made before the sound registry has fired.
     */
    public static SoundEvent sound(String id) { return SOUND_EVENTS.get(id).get(); }
}
