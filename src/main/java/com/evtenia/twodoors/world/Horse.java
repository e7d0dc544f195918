/*
 * Loads a fixed 201-frame horse movement from a bundled JSON resource once, when the class
 * initialises. Each call then replays one frame by adding that frame's offset to an anchor kept in
 * the horse's persistent data. remember pins the anchor at the horse's current coordinates. apply
 * sets a fixed cell-relative anchor instead when it runs late, then places and faces the horse for
 * the frame chosen by elapsed. Any load failure aborts class initialisation.
 */
package com.evtenia.twodoors.world;

import com.google.gson.JsonParser;
import com.evtenia.twodoors.entity.Actor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Plays the authored horse path relative to an anchor stored on the horse. */
public final class Horse {
    private static final String ANCHOR = "twodoors_horse_anchor";
    /**
     * Holds exactly 201 poses, and the loader rejects any file with a different frame count.
     */
    private static final Pose[] PATH = new Pose[201];

    public record Pose(Vec3 offset, float yaw) {}

    static {
        try (var movement = Horse.class.getResourceAsStream("/data/twodoors/scenes/horse_staging.json")) {
            if (movement == null) throw new IOException("Missing horse movement");
            var frames = JsonParser.parseReader(new InputStreamReader(
                movement,
                StandardCharsets.UTF_8
            )).getAsJsonObject().getAsJsonArray("frames");
            // Rejecting any other count guarantees that every index pose can produce is filled.
            if (frames.size() != PATH.length) throw new IOException("Invalid horse movement length");
            for (var index = 0; index < PATH.length; index++) {
                var frame = frames.get(index).getAsJsonArray();
                var offset = new Vec3(
                    frame.get(0).getAsDouble(),
                    frame.get(1).getAsDouble(),
                    frame.get(2).getAsDouble()
                );
                var yaw = frame.get(3).getAsFloat();
                // Summing the three components catches a NaN or infinite value in any of them,
                // because such a value makes the sum non-finite.
                if (!Double.isFinite(offset.f_82479_ + offset.f_82480_ + offset.f_82481_) || !Float.isFinite(yaw)) {
                    throw new IOException("Invalid horse movement");
                }
                PATH[index] = new Pose(offset, yaw);
            }
        } catch (IOException exception) {
            // Rethrowing unchecked makes a bad or missing resource fail class initialisation, so
            // later uses of Horse fail as well.
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Frames start 320 ticks in and are bounded to 0..200. For example, elapsed 100 gives frame 0,
     * elapsed 400 gives frame 80, and anything from 520 on holds frame 200.
     */
    public static Pose pose(long elapsed) {
        return PATH[(int) Mth.m_14036_(
            elapsed - 320L,
            0.0F,
            PATH.length - 1
        )];
    }

    public static void remember(Actor horse) {
        var tag = horse.getPersistentData();
        // An existing anchor is never overwritten, so the path stays tied to the first position
        // recorded.
        if (tag.m_128441_(ANCHOR)) return;
        var anchor = new CompoundTag();
        anchor.m_128347_("X", horse.m_20185_());
        anchor.m_128347_("Y", horse.m_20186_());
        anchor.m_128347_("Z", horse.m_20189_());
        tag.m_128365_(ANCHOR, anchor);
    }

    public static void apply(Actor horse, Party party, long elapsed) {
        var tag = horse.getPersistentData();
        if (!tag.m_128441_(ANCHOR)) {
            // From elapsed 440 (frame 120) the anchor is a fixed point relative to the party cell
            // at height 65, rather than wherever the horse stands by then.
            if (elapsed >= 440L) {
                var anchor = new CompoundTag();
                anchor.m_128347_("X", party.cellX() + 0.41);
                anchor.m_128347_("Y", 65.0);
                anchor.m_128347_("Z", party.cellZ() + 8.18);
                tag.m_128365_(ANCHOR, anchor);
            } else {
                remember(horse);
            }
        }
        var anchor = tag.m_128469_(ANCHOR);
        var pose = pose(elapsed);
        horse.m_6034_(
            anchor.m_128459_("X") + pose.offset.f_82479_,
            anchor.m_128459_("Y") + pose.offset.f_82480_,
            anchor.m_128459_("Z") + pose.offset.f_82481_
        );
        // Motion is zeroed and the yaw fields are all set to the frame's yaw, so the horse holds
        // the authored pose between calls.
        horse.m_20256_(Vec3.f_82478_);
        horse.f_19789_ = 0f;
        horse.m_146922_(pose.yaw);
        horse.f_20883_ = horse.f_20885_ = pose.yaw;
        horse.m_146926_(0f);
    }

    private Horse() {}
}
