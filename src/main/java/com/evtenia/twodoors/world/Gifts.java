/*
 * Manages the Doorman's gifts in the hub. refresh decides which unlocked gift each of the host's
 * hands offers, and take moves the offered gift into a player's inventory, recording it in the
 * player's twodoors_given memory under party id and gift key. unlocked reads the previous stage
 * and the party's heard set, which cue adds to from dialogue lines. Rewind clocks and hats are
 * stamped with the party id when built or tossed, so recoverRewind and recoverHat can hand back a
 * lost one, either from the ground near the party cell or as a new item. readyToLeave and
 * needsRewind check rewind devices around the Living Forest stage.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Doorman;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** The Doorman's presents and their once-only ownership choreography. */
@Mod.EventBusSubscriber(modid = "twodoors")
public final class Gifts {
    private Gifts() {}

    /**
     * Each entry is one offer. key names it in player memory and hand tags, scene is the previous
     * stage that unlocks it, kind picks the item, and damage is its starting damage; a negative
     * damage means a per-player value.
     */
    private record Gift(String key, String scene, int kind, int damage) {
        ItemStack stack(Party party, ServerPlayer player) {
            // Kind 1 is a totem, 2 a rewind, 3 a vanilla item and 4 a hat; any other kind, 0 in
            // the table, gives a peephole.
            Item item = switch (kind) {
                case 1 -> Doors.RETURN_TOTEM.get();
                case 2 -> Doors.REWIND.get();
                case 3 -> Items.f_42584_;
                case 4 -> Doors.HAT.get();
                default -> Doors.PEEPHOLE.get();
            };
            ItemStack stack = new ItemStack(item);
            // A negative damage becomes floorMod of a hash of party id, player UUID and key,
            // giving 0, 1 or 2. The result is the same every time for that trio, so it does not
            // change between calls for the same player and party.
            stack.m_41721_(damage < 0
                ? Math.floorMod(Objects.hash(party.id, player.m_20148_(), key), 3) : damage);
            // The party stamp on rewinds and hats is what droppedClock and recoverHat later match
            // on.
            if (kind == 2) ownClock(stack, party);
            if (kind == 4) stack.m_41784_().m_128362_(HAT_PARTY, party.id);
            return stack;
        }
    }

    /**
     * Order matters. refresh walks this list, fixes the scene on the first gift it can place, and
     * lets later entries of that scene fill only the other hand; end_island has three entries
     * competing for two hands.
     */
    private static final List<Gift> GIFTS = List.of(
        new Gift("hat_black_house", "black_house", 4, 0),
        new Gift("hat_portrait", "portrait_house", 4, 0),
        new Gift("hat_rescue", "chair_maze", 4, 0),
        new Gift("peephole_first", "clown_corridor", 0, 0),
        new Gift("totem", "pink_cave", 1, 0),
        new Gift("peephole_second", "living_forest", 0, 2),
        new Gift("rewind", "living_forest", 2, -1),
        new Gift("peephole_exile", "end_island", 0, 1),
        new Gift("pearl", "end_island", 3, 0),
        new Gift("hat", "end_island", 4, 0));
    private static final List<EquipmentSlot> HANDS =
        List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND);
    private static final String CLOCK_PARTY = "twodoors_clock_party";
    private static final String HAT_PARTY = "twodoors_hat_party";

    /**
     * This is the host's persistent-data key recording which gift key sits in a given hand, which
     * take reads back.
     */
    private static String tag(EquipmentSlot hand) {
        return "twodoors_offer_" + hand.m_20751_();
    }

    /**
     * Gifts unlock only in the hub, before the party finishes, and only right after their scene.
     * The three early hats need their story still active and a hat_ready line heard. Other gifts
     * unlock when the scene id itself is heard, or through a gift: cue; on end_island each gift
     * has its own cue, and any non-hat also opens on gift:end_island.
     */
    private static boolean unlocked(Party p, Gift gift) {
        if (!p.stage.equals(Stage.HUB.id) || p.finished
                || !Staging.previous(p).id.equals(gift.scene)) return false;
        if (gift.key.equals("hat_black_house"))
            return Return.active(p) && p.heard.contains("black_house:hat_ready");
        if (gift.key.equals("hat_portrait"))
            return Portrait.active(p) && p.heard.contains("portrait:hat_ready");
        if (gift.key.equals("hat_rescue"))
            return Reunion.active(p) && p.heard.contains("rescue:hat_ready");
        if (p.heard.contains(gift.scene)) return true;
        if (gift.scene.equals("end_island")) return p.heard.contains("gift:" + gift.key)
            || gift.kind != 4 && p.heard.contains("gift:end_island");
        return p.heard.contains("gift:" + gift.scene);
    }

    /**
     * Returns true only the first time a cue is added. Values are scene ids, or gift keys for
     * end_island, matching what unlocked looks up; for example, offer adds gift:pearl and an
     * unknown line adds nothing.
     */
    public static boolean cue(Party p, String line) {
        String gift = switch (line) {
            case "take" -> "clown_corridor";
            case "present" -> "pink_cave";
            case "reward" -> "living_forest";
            case "peepholes" -> "peephole_exile";
            case "offer" -> "pearl";
            case "pearl" -> "end_island";
            case "inventory" -> "hat";
            default -> "";
        };
        return !gift.isEmpty() && p.heard.add("gift:" + gift);
    }

    private static boolean taken(Party p, ServerPlayer player, Gift gift) {
        // Taken flags are kept per player and per party as partyId:giftKey, so a different party
        // offers the same gift again.
        return player.getPersistentData().m_128469_("twodoors_given").m_128471_(p.id + ":" + gift.key);
    }

    private static boolean active(Party p, ServerPlayer player) {
        return p.members.contains(player.m_20148_()) && !p.waitingInLobby.contains(player.m_20148_())
            && !Sessions.isPreviewing(player.m_20148_())
            && player.m_6084_() && !player.m_5833_();
    }

    /** Leaving the Living Forest for the Sunset Field needs an active member with a rewind device. */
    public static boolean readyToLeave(Party party, List<ServerPlayer> members) {
        // Any transition other than Living Forest to Sunset Field is allowed outright.
        if (Staging.previous(party) != Stage.LIVING_FOREST
                || Sessions.nextStory(party) != Stage.SUNSET_FIELD) return true;
        // Having taken the rewind gift is enough even if the item has since been lost.
        return members.stream().filter(player -> active(party, player)).anyMatch(player ->
            Passage.carriesDevice(player)
                || player.getPersistentData().m_128469_("twodoors_given")
                    .m_128471_(party.id + ":rewind"));
    }

    private static boolean eligible(Party p, Doorman host, ServerPlayer player) {
        // Offers go only to active players in the hub dimension who share the host's level, while
        // the staging gesture is not negative.
        return p.stage.equals(Stage.HUB.id) && Staging.gesture(p) >= 0 && !host.m_213877_()
            && active(p, player) && host.m_9236_() == player.m_9236_()
            && host.m_9236_().m_46472_().equals(Stage.HUB.dimension());
    }

    private static boolean needsRewind(Party p, List<ServerPlayer> members) {
        // This holds in the hub on the way to the head countdown, with no finish, side trip,
        // pending rewind or running rewind timer, after the Living Forest scene or its cue. It
        // also needs at least one active member, and none of them may carry a device.
        return p.stage.equals(Stage.HUB.id) && Sessions.nextStory(p) == Stage.HEAD_COUNTDOWN
            && !p.finished && !p.sideTrip && !p.rewindPending && p.rewindExpires == 0L
            && (p.heard.contains("living_forest") || p.heard.contains("gift:living_forest"))
            && members.stream().anyMatch(player -> active(p, player))
            && members.stream().filter(player -> active(p, player))
                .noneMatch(Passage::carriesDevice);
    }

    private static void ownClock(ItemStack clock, Party party) {
        clock.m_41784_().m_128362_(CLOCK_PARTY, party.id);
    }

    @SubscribeEvent
    public static void dropped(ItemTossEvent event) {
        // Tossed rewinds and hats in protected levels get the tosser's party id, so the ground
        // searches can attribute them to that party.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        Party party = Sessions.party(player);
        if (party == null || !Sessions.protectedLevel(player.m_9236_())) return;
        ItemStack stack = event.getEntity().m_32055_();
        if (stack.m_150930_(Doors.REWIND.get())) ownClock(stack, party);
        if (stack.m_150930_(Doors.HAT.get())) {
            stack.m_41784_().m_128362_(HAT_PARTY, party.id);
        }
    }

    private static ItemEntity droppedClock(Party party, ServerLevel level) {
        // The search covers 120 blocks around the party cell over the whole level height, and
        // matches only live rewinds stamped with this party.
        AABB cell = new AABB(party.cellX() - 120, level.m_141937_(), party.cellZ() - 120,
            party.cellX() + 120, level.m_151558_(), party.cellZ() + 120);
        return level.m_6443_(ItemEntity.class, cell, item -> {
            ItemStack clock = item.m_32055_();
            CompoundTag tag = clock.m_41783_();
            return !item.m_213877_() && clock.m_150930_(Doors.REWIND.get()) && tag != null
                && tag.m_128403_(CLOCK_PARTY)
                && tag.m_128342_(CLOCK_PARTY).equals(party.id);
        }).stream().min(Comparator.comparingInt((ItemEntity item) ->
                item.m_32055_().m_41773_() >= item.m_32055_().m_41776_() ? 1 : 0)
            .thenComparingInt(Entity::m_19879_)).orElse(null);
    }

    private static ItemStack recoveryClock(Party party, ItemEntity dropped) {
        // Builds one clock: a new one when nothing was dropped, otherwise a one-item copy of the
        // dropped stack.
        ItemStack clock = dropped == null
            ? new ItemStack(Doors.REWIND.get()) : dropped.m_32055_().m_255036_(1);
        // New or fully worn clocks are set one step short of fully worn; a partly worn dropped
        // clock keeps its wear.
        if (dropped == null || clock.m_41773_() >= clock.m_41776_())
            clock.m_41721_(clock.m_41776_() - 1);
        ownClock(clock, party);
        return clock;
    }

    public static void recoverRewind(Party party, List<ServerPlayer> members) {
        if (!needsRewind(party, members)) return;
        // Recipients are active hub members who either took the rewind gift or already hold a
        // rewind.
        List<ServerPlayer> recipients = members.stream().filter(member -> active(party, member)
                && member.m_9236_().m_46472_().equals(Stage.HUB.dimension())
                && (member.getPersistentData().m_128469_("twodoors_given")
                    .m_128471_(party.id + ":rewind")
                    || member.m_150109_().m_18947_(Doors.REWIND.get()) > 0))
            .toList();
        if (recipients.isEmpty()) return;
        // A fully worn clock already carried by a recipient is restored before a new one is handed out.
        for (ServerPlayer player : recipients) {
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                ItemStack clock = player.m_150109_().m_8020_(slot);
                if (clock.m_150930_(Doors.REWIND.get())
                        && clock.m_41773_() >= clock.m_41776_()) {
                    clock.m_41721_(clock.m_41776_() - 1);
                    ownClock(clock, party);
                    inventoryChanged(player);
                    // Only the first worn clock found is restored, and the call ends there.
                    return;
                }
            }
        }
        // The ground search uses the first recipient's level. Each recipient in turn gets a copy,
        // and the ground stack loses one item only after an insert succeeds; the entity is removed
        // once the stack is empty.
        ItemEntity dropped = droppedClock(party, recipients.get(0).m_284548_());
        for (ServerPlayer player : recipients) {
            if (!player.m_150109_().m_36054_(recoveryClock(party, dropped))) continue;
            if (dropped != null) {
                dropped.m_32055_().m_41774_(1);
                if (dropped.m_32055_().m_41619_()) dropped.m_146870_();
            }
            inventoryChanged(player);
            return;
        }
    }

    private static void inventoryChanged(ServerPlayer player) {
        // This is called after every inventory edit here; the second step runs only when f_8906_
        // is set.
        player.m_150109_().m_6596_();
        if (player.f_8906_ != null) player.f_36096_.m_38946_();
    }

    /** Hands a lost hat back to a member who already took one, while the gate requires it. */
    private static void recoverHat(Party party, List<ServerPlayer> members) {
        if (!Gate.required(party)) return;
        List<ServerPlayer> players = members.stream().filter(member -> active(party, member)
            && member.m_9236_().m_46472_().equals(Stage.HUB.dimension())).toList();
        // If any active hub member already has a hat, in inventory or on f_36096_, nothing is
        // handed out.
        if (players.isEmpty() || players.stream().anyMatch(member ->
                member.m_150109_().m_18947_(Doors.HAT.get()) > 0
                || member.f_36096_.m_142621_().m_150930_(Doors.HAT.get()))) {
            return;
        }
        // The first unlocked hat entry decides which taken flag counts, so only members who took
        // that hat get one back.
        Gift gift = GIFTS.stream().filter(candidate -> candidate.kind == 4
            && unlocked(party, candidate)).findFirst().orElse(null);
        if (gift == null) return;
        List<ServerPlayer> recipients = players.stream()
            .filter(member -> taken(party, member, gift)).toList();
        if (recipients.isEmpty()) return;
        ServerLevel level = recipients.get(0).m_284548_();
        AABB cell = new AABB(party.cellX() - 120, level.m_141937_(), party.cellZ() - 120,
            party.cellX() + 120, level.m_151558_(), party.cellZ() + 120);
        ItemEntity dropped = level.m_6443_(ItemEntity.class, cell, item -> {
            ItemStack stack = item.m_32055_();
            CompoundTag tag = stack.m_41783_();
            return !item.m_213877_() && stack.m_150930_(Doors.HAT.get())
                && (tag == null || !tag.m_128403_(HAT_PARTY) || tag.m_128342_(HAT_PARTY).equals(party.id));
        }).stream().min(Comparator.comparingInt(Entity::m_19879_)).orElse(null);
        for (ServerPlayer player : recipients) {
            ItemStack stack = dropped == null
                ? gift.stack(party, player) : dropped.m_32055_().m_255036_(1);
            // A ground hat is reused as a one-item copy, otherwise a new hat is built; either way
            // it is stamped with this party before insertion.
            stack.m_41784_().m_128362_(HAT_PARTY, party.id);
            if (!player.m_150109_().m_36054_(stack)) continue;
            if (dropped != null) {
                dropped.m_32055_().m_41774_(1);
                if (dropped.m_32055_().m_41619_()) dropped.m_146870_();
            }
            inventoryChanged(player);
            return;
        }
    }

    public static void refresh(Party p, Doorman host, List<ServerPlayer> members) {
        // Hat recovery runs even when there is no host. The offer is then rebuilt from scratch,
        // and each hand left unfilled in this pass is emptied and loses its tag, so stale offers
        // vanish.
        recoverHat(p, members);
        if (host == null) return;
        String scene = null;
        String pose = "";
        Set<EquipmentSlot> filled = EnumSet.noneOf(EquipmentSlot.class);
        for (Gift gift : GIFTS) {
            // Once a scene is chosen, gifts of other scenes are skipped, so both hands show the
            // same scene.
            if (scene != null && !scene.equals(gift.scene) || !unlocked(p, gift)) continue;
            // While the gate needs it and END_ISLAND is unheard, the end_island hat is held back
            // until the host's scene ticks reach 3119.
            if (gift.key.equals("hat") && Gate.required(p) && !p.heard.contains(Stage.END_ISLAND.id)
                    && host.getSceneTicks() < 3119) continue;
            Optional<ServerPlayer> recipient = members.stream()
                .filter(player -> eligible(p, host, player) && !taken(p, player, gift)).findFirst();
            if (recipient.isEmpty()) continue;
            if (scene == null) {
                scene = gift.scene;
                // The pose comes from the first gift placed: the totem pose for kind 1, the
                // devices pose for Living Forest, and the peephole pose otherwise.
                pose = gift.kind == 1 ? "story_offer_totem"
                    : gift.scene.equals("living_forest") ? "story_offer_devices" : "story_offer_peephole";
            }
            // Rewinds and kind 3 go to the off hand and everything else to the main hand. A hand
            // already filled is never overwritten, and a hat is placed only into empty hands, so
            // on end_island the hat waits while the peephole or pearl is still offered.
            EquipmentSlot slot = gift.kind == 2 || gift.kind == 3
                ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            if (gift.kind == 4 && !filled.isEmpty() || filled.contains(slot)) continue;
            filled.add(slot);
            host.m_8061_(slot, gift.stack(p, recipient.get()));
            host.getPersistentData().m_128359_(tag(slot), gift.key);
        }
        for (EquipmentSlot slot : HANDS) {
            if (filled.contains(slot)) continue;
            host.m_8061_(slot, ItemStack.f_41583_);
            host.getPersistentData().m_128473_(tag(slot));
        }
        // When an end_island gift fills the off hand, the pose switches to the devices pose.
        if ("end_island".equals(scene) && filled.contains(EquipmentSlot.OFFHAND)) {
            pose = "story_offer_devices";
        }
        host.setOfferClip(pose);
    }

    public static boolean take(Party p, Doorman host, ServerPlayer player, List<ServerPlayer> members) {
        // This rejects ineligible players, a value from m_20280_ above 36, and hosts stamped with
        // another party's id.
        if (!eligible(p, host, player)
                || host.m_20280_(player) > 36.0
                || !host.getPersistentData().m_128461_("twodoors_party").equals(p.id.toString())) return false;
        // Refreshing first makes the hands reflect current unlocks before they are read.
        refresh(p, host, members);
        boolean offering = false;
        // The main hand is tried before the off hand, and at most one gift is given per call.
        for (EquipmentSlot hand : HANDS) {
            String key = host.getPersistentData().m_128461_(tag(hand));
            ItemStack stack = host.m_6844_(hand);
            if (stack.m_41619_() || key.isEmpty()) continue;
            offering = true;
            Gift gift = GIFTS.stream().filter(candidate -> candidate.key.equals(key)).findFirst().orElse(null);
            if (gift == null || !unlocked(p, gift) || taken(p, player, gift)) continue;
            // When the inventory cannot take the gift, true is returned without recording it, so
            // the gift stays on offer.
            if (!player.m_150109_().m_36054_(gift.stack(p, player))) return true;
            var memory = player.getPersistentData().m_128469_("twodoors_given");
            memory.m_128379_(p.id + ":" + gift.key, true);
            // The memory compound is written back after the flag is set, so it is stored whether
            // or not it existed before.
            player.getPersistentData().m_128365_("twodoors_given", memory);
            player.m_150109_().m_6596_();
            if (player.f_8906_ != null) player.f_36096_.m_38946_();
            // Refreshing again lets the host move on to another member who has not taken the gift,
            // or to the next gift.
            refresh(p, host, members);
            return true;
        }
        // Returns true if any tagged gift was in hand, even when this player could take none of
        // them.
        return offering;
    }
}
