/*
 * Reads a fixed set of mirror panels from a bundled JSON layout when the class initializes, and
 * reconciles a party's Mirror entities in the carnival dimension against that layout. Panel
 * centers are stored relative to a cell and shifted by the party's cellX and cellZ. ensure first
 * discards the party's carousel structures, then drops mirrors with an unknown or repeated panel
 * tag, and finally creates or rewrites one mirror per panel. The PARTY and PANEL persistent-data
 * tags tie each mirror to its party and panel.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evtenia.twodoors.engine.core.platform_specific.Registry;
import com.evtenia.twodoors.engine.core.portal.Mirror;
import com.evtenia.twodoors.entity.Structure;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Mirrors {
    public static final String PARTY = "twodoors_mirror_party";
    public static final String PANEL = "twodoors_mirror_panel";

    public record Panel(String id, Vec3 center, Vec3 axisW, Vec3 axisH, double width, double height) {
        public Vec3 center(Party party) {
            return center.m_82520_(party.cellX(), 0, party.cellZ());
        }

        public BlockPos position(Party party) {
            return BlockPos.m_274446_(center(party));
        }
    }

    private static final List<Panel> PANELS = read();

    public static List<Panel> panels() {
        return PANELS;
    }

    public static void ensure(ServerLevel level, Party party) {
        if (!level.m_46472_().equals(Stage.CARNIVAL.dimension())) return;
        // Carousel structures tagged with this party's id are gathered during the scan and
        // discarded only after it, so the entity iteration is not changed while it runs.
        ArrayList<Entity> obsolete = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Structure roller && roller.getKind().equals("carousel")
                    && party.id.toString().equals(roller.getPersistentData().m_128461_("twodoors_party"))) {
                obsolete.add(entity);
            }
        }
        obsolete.forEach(Entity::m_146870_);
        for (Panel panel : PANELS) level.m_46745_(panel.position(party));

        Map<String, Mirror> loaded = new HashMap<>();
        ArrayList<Mirror> stale = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Mirror mirror
                    && party.id.toString().equals(mirror.getPersistentData().m_128461_(PARTY))) {
                stale.add(mirror);
            }
        }
        // Keep one mirror per known panel, discard unknown panels and duplicates
        for (Mirror mirror : stale) {
            // The first mirror met for a panel id stays in loaded. Later ones make putIfAbsent
            // return non-null and are discarded, as is any mirror whose tag names no panel in
            // PANELS.
            String id = mirror.getPersistentData().m_128461_(PANEL);
            if (PANELS.stream().noneMatch(panel -> panel.id.equals(id)) || loaded.putIfAbsent(id, mirror) != null) {
                mirror.m_146870_();
            }
        }

        for (Panel panel : PANELS) {
            // A panel whose position fails m_143340_ is skipped on this call: its mirror is
            // neither created nor updated.
            if (!level.m_143340_(panel.position(party))) continue;
            Vec3 center = panel.center(party);
            Mirror existing = loaded.get(panel.id);
            boolean created = existing == null;
            // created is decided before the mirror is built, so a mirror is added to the level
            // only when no tagged one was found for this panel.
            Mirror mirror = created ? Registry.MIRROR.get().m_20615_(level) : existing;
            // An existing mirror that already matches its panel needs no update
            if (mirror == null || !created && center.m_82557_(mirror.getOriginPos()) < 1.0E-10
                    && mirror.getDestPos() != null && center.m_82557_(mirror.getDestPos()) < 1.0E-10
                    && level.m_46472_().equals(mirror.dimensionTo) && !mirror.isInteractable()
                    && !mirror.isTeleportable() && mirror.axisW != null && mirror.axisH != null
                    && panel.axisW.m_82557_(mirror.axisW) < 1.0E-12
                    && panel.axisH.m_82557_(mirror.axisH) < 1.0E-12
                    && panel.width == mirror.width && panel.height == mirror.height) {
                // Reached when entity creation returned null, or when an existing mirror already
                // has both ends within a squared distance of 1.0E-10 of the center, the same
                // dimension, both flags off, axes within 1.0E-12 and exactly equal width and
                // height. A newly created, non-null mirror is never skipped.
                continue;
            }
            // Origin and destination are both set to the panel center in this same level, with
            // teleporting and interaction turned off. This is the state the check above accepts,
            // so the next call skips this mirror.
            mirror.m_6034_(center.f_82479_, center.f_82480_, center.f_82481_);
            mirror.setDestination(center);
            mirror.dimensionTo = level.m_46472_();
            mirror.setOrientationAndSize(panel.axisW, panel.axisH, panel.width, panel.height);
            mirror.getPersistentData().m_128359_(PARTY, party.id.toString());
            mirror.getPersistentData().m_128359_(PANEL, panel.id);
            mirror.setTeleportable(false);
            mirror.setInteractable(false);
            if (created) level.m_7967_(mirror);
            mirror.reloadAndSyncToClient();
        }
    }

    private static Vec3 vec(JsonArray values) {
        return new Vec3(values.get(0).getAsDouble(), values.get(1).getAsDouble(), values.get(2).getAsDouble());
    }

    private static List<Panel> read() {
        try (InputStream stream = Mirrors.class.getResourceAsStream("/data/twodoors/scenes/carnival_mirrors.json")) {
            if (stream == null) throw new IOException("Missing mirror layout");
            JsonArray source = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("panels");
            ArrayList<Panel> values = new ArrayList<>();
            Set<String> identifiers = new HashSet<>();
            for (JsonElement value : source) {
                JsonObject object = value.getAsJsonObject();
                String id = object.get("id").getAsString();
                // The file's axisW goes through m_82490_(-1) before validation, so the checks and
                // the stored Panel use that result rather than the raw file vector.
                Vec3 axisW = vec(object.getAsJsonArray("axisW")).m_82490_(-1);
                Vec3 axisH = vec(object.getAsJsonArray("axisH"));
                double width = object.get("width").getAsDouble();
                double height = object.get("height").getAsDouble();
                // A panel is rejected for a repeated id, for either axis whose m_82556_ is more
                // than 1.0E-5 from 1, for a pair whose m_82526_ is more than 1.0E-5 from 0, or for
                // a non-positive width or height.
                if (!identifiers.add(id) || Math.abs(axisW.m_82556_() - 1) > 1.0E-5
                        || Math.abs(axisH.m_82556_() - 1) > 1.0E-5 || Math.abs(axisW.m_82526_(axisH)) > 1.0E-5
                        || width <= 0 || height <= 0) {
                    throw new IOException("Invalid mirror geometry");
                }
                values.add(new Panel(id, vec(object.getAsJsonArray("center")), axisW, axisH, width, height));
            }
            return List.copyOf(values);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    private Mirrors() {}
}
