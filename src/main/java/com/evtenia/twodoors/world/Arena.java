/*
 * Keeps six giant figures posed around each party's cell in the giants dimension, and runs an exit
 * strike by the figure at index STRIKER. ensure gives each slot one actor, creating, re-placing or
 * removing actors as needed. tick pins every giant to its figure each tick. For the striker, tick
 * also picks a target near the exit, starts a strike and advances it one frame per game tick.
 * Strike progress lives in the actor's persistent data under one compound tag, while party.heard
 * carries the started and finished flags that other code reads.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class Arena {
    private static final String INDEX = "twodoors_giant_index";
    public static final int RED_SIDE_SEATED=3, STRIKER=4;
    public static final String STRIKE_STARTED="giants:exit-strike", STRIKE_FINISHED="giants:exit-strike-finished";
    private static final String RETRY_PENDING="giants:retry-pending";
    private static final String STRIKE="twodoors_giant_strike", STRIKE_SOUND="giants.strike";
    private static final int STRIKE_SOUND_FRAME=2; public static final int RECOVERY_TICKS=40; public static final double PURSUIT_RADIUS=32.0, TRIGGER_RADIUS=6.0;
    public static final double HIT_RADIUS=2.6;
    public record Figure(double x,double z,float scale,float yaw,int pose){}
    /**
     * Offsets are relative to the party's cell corner, scale and yaw are per figure, and the list
     * order defines the slot index stored on each actor.
     */
    private static final List<Figure> FIGURES=List.of(new Figure(-8,19,10.5f,-155,0),new Figure(21,31,6,100,1),new Figure(-23,42,5.5f,-75,3),new Figure(29,68,7,145,1),new Figure(-17,67,6,-145,0),new Figure(35,52,5,120,2));
    public static List<Figure> figures(){return FIGURES;}

    /**
     * Only a main-route visit to the giants stage queues a retry; the flag is consumed by
     * beginVisit.
     */
    public static void failedAttempt(Party party){if(party.stage.equals(Stage.GIANTS.id)&&!party.sideTrip)party.heard.add(RETRY_PENDING);}
    /**
     * Clearing both strike flags lets tryStart fire again on the next visit after a failure;
     * without a pending retry the flags persist and the strike stays spent.
     */
    public static void beginVisit(Party party){if(party.heard.remove(RETRY_PENDING)){party.heard.remove(STRIKE_STARTED);party.heard.remove(STRIKE_FINISHED);}}

    public static boolean isActor(Actor actor){return actor.getSlot().equals("giant_humanoid")&&actor.m_9236_().m_46472_().equals(Stage.GIANTS.dimension());}
    /**
     * The stored slot is clamped to 0..5, so a missing or corrupt value maps to slot 0 or slot 5
     * rather than throwing.
     */
    public static int index(Actor actor){return Math.max(0,Math.min(FIGURES.size()-1,actor.getPersistentData().m_128451_(INDEX)));}
    /**
     * Reads the slot mirrored into skyTicks by place, clamped the same way as index.
     */
    public static Figure figure(Actor actor){return FIGURES.get(Math.max(0,Math.min(FIGURES.size()-1,actor.getSkyTicks())));}
    public static Vec3 position(Party party,int index){Figure figure=FIGURES.get(index);return new Vec3(party.cellX()+figure.x,65,party.cellZ()+figure.z);}
    /**
     * Re-pins the actor to its slot every call. Yaw is reset to the figure's pose only while no
     * strike tag exists, so restoreStrike's turn toward the target is not overwritten.
     */
    public static void place(Actor actor,Party party,int index){Figure figure=FIGURES.get(index);actor.getPersistentData().m_128405_(INDEX,index);actor.setSkyTicks(index);actor.m_20242_(true);actor.m_21573_().m_26573_();actor.m_20256_(Vec3.f_82478_);actor.m_146884_(position(party,index));if(!actor.getPersistentData().m_128441_(STRIKE)){actor.m_146922_(figure.yaw);actor.f_20886_=actor.f_20885_=actor.f_20884_=actor.f_20883_=figure.yaw;}actor.f_19789_=0;}

    /**
     * Scans all loaded entities for this party's giants, keeping the first actor seen per slot. A
     * later duplicate replaces it only if the later one carries strike data and the kept one does
     * not. For example, two slot-4 actors where only the second is mid-strike leave the second in
     * place and discard the first.
     */
    public static void ensure(ServerLevel level,Party party){Map<Integer,Actor>found=new HashMap<>();List<Actor>duplicates=new ArrayList<>();for(Entity e:level.m_8583_()){if(e instanceof Actor actor&&isActor(actor)&&party.id.equals(actor.getParty())){int slot=index(actor);Actor previous=found.get(slot);if(previous==null){found.put(slot,actor);place(actor,party,slot);}else if(actor.getPersistentData().m_128441_(STRIKE)&&!previous.getPersistentData().m_128441_(STRIKE)){duplicates.add(previous);found.put(slot,actor);place(actor,party,slot);}else duplicates.add(actor);}}
        // Removal happens after the scan so the entity collection is not modified while it is
        // iterated.
        duplicates.forEach(Entity::m_146870_);
        // Slots still empty get a new actor, but only when the block at the figure position is
        // loaded; otherwise the slot stays empty until a later call.
        for(int i=0;i<FIGURES.size();i++){if(found.containsKey(i))continue;Vec3 position=position(party,i);if(level.m_46805_(BlockPos.m_274446_(position))){Actor actor=(Actor)((EntityType<?>)Doors.SCENE_ENTITY.get()).m_20615_(level);if(actor!=null){actor.configure("giant_humanoid",party.id,1,0,0);actor.getPersistentData().m_128359_("twodoors_party",party.id.toString());place(actor,party,i);level.m_7967_(actor);}}}
    }

    /**
     * Returns true for any giant actor, even when its party is gone, and false otherwise. The
     * striker first tries to start a strike on the eligible player nearest the exit, then advances
     * it. Once the frame reaches 32 it looks for a visible player within reach to strike again.
     */
    public static boolean tick(Actor actor){if(!isActor(actor))return false;Party party=Journey.get(actor.m_20194_()).parties.get(actor.getParty());if(party!=null){place(actor,party,index(actor));if(index(actor)==STRIKER){CompoundTag s=actor.getPersistentData().m_128469_(STRIKE);ServerPlayer target=s.m_128403_("Target")?actor.m_20194_().m_6846_().m_11259_(s.m_128342_("Target")):null;if(s.m_128456_()){target=((ServerLevel)actor.m_9236_()).m_6907_().stream().filter(p->eligible(actor,party,p)&&nearExit(p,party)).min(Comparator.comparingDouble(p->p.m_20182_().m_82557_(exit(party)))).orElse(null);if(target!=null)tryStart(actor,party,target);}advanceStrike(actor,party,target);if(strikeFrame(actor)>=32){ServerPlayer next=((ServerLevel)actor.m_9236_()).m_6907_().stream().filter(p->eligible(actor,party,p)&&withinReach(p,party)&&actor.m_142582_(p)).min(Comparator.comparingDouble(p->p.m_20182_().m_82557_(exit(party)))).orElse(null);continueAttack(actor,party,next);}}}return true;}

    public static Vec3 exit(Party party){return new Vec3(party.cellX()+Builder.exitX(Stage.GIANTS)+0.5,64+Builder.exitY(Stage.GIANTS),party.cellZ()+Builder.exitZ(Stage.GIANTS)+0.5);}
    /**
     * Requires the player within 3 blocks vertically of the exit and within 6 blocks in
     * straight-line distance (squared distance at most 36).
     */
    private static boolean nearExit(ServerPlayer player,Party party){return Math.abs(player.m_20186_()-exit(party).f_82480_)<3&&player.m_20182_().m_82557_(exit(party))<=6*6;}
    private static boolean eligible(Actor actor,Party party,ServerPlayer player){return player!=null&&isActor(actor)&&party.id.equals(actor.getParty())&&party.stage.equals(Stage.GIANTS.id)&&!party.finished&&party.members.contains(player.m_20148_())&&Sessions.party(player)==party&&player.m_9236_()==actor.m_9236_()&&player.m_6084_()&&!player.m_7500_()&&!player.m_5833_()&&!Sessions.isPreviewing(player.m_20148_());}

    /**
     * Fires at most once per visit: STRIKE_STARTED in party.heard and an existing strike tag both
     * block it. The exit must also be unlocked and the target in line of sight.
     */
    public static boolean tryStart(Actor actor,Party party,ServerPlayer target){if(index(actor)!=STRIKER||!eligible(actor,party,target)||!party.exitUnlocked||!nearExit(target,party)||party.heard.contains(STRIKE_STARTED)||actor.getPersistentData().m_128441_(STRIKE)||!actor.m_142582_(target))return false;beginStrike(actor,party,target);return true;}
    /**
     * Wider follow-up zone: under 6 blocks vertically and within 32 blocks of the exit.
     */
    private static boolean withinReach(ServerPlayer player,Party party){return Math.abs(player.m_20186_()-exit(party).f_82480_)<6&&player.m_20182_().m_82557_(exit(party))<=32*32;}
    /**
     * A repeat strike needs the previous one finished (frame 32) and RestTicks at RECOVERY_TICKS,
     * so each new strike waits 40 game ticks after the last one ended.
     */
    public static boolean continueAttack(Actor actor,Party party,ServerPlayer target){if(!isActor(actor)||index(actor)!=STRIKER||!party.exitUnlocked||!eligible(actor,party,target)||!withinReach(target,party)||!actor.m_142582_(target))return false;CompoundTag s=actor.getPersistentData().m_128469_(STRIKE);if(s.m_128456_()||s.m_128451_("Frame")<32||s.m_128451_("RestTicks")<RECOVERY_TICKS)return false;beginStrike(actor,party,target);return true;}
    /**
     * LastTick is set to the current game time, so advanceStrike skips this tick and frame 1 comes
     * on the next one.
     */
    private static void beginStrike(Actor actor,Party party,ServerPlayer target){CompoundTag s=new CompoundTag();s.m_128362_("Target",target.m_20148_());s.m_128405_("Frame",0);s.m_128356_("LastTick",actor.m_9236_().m_46467_());actor.getPersistentData().m_128365_(STRIKE,s);party.heard.remove(STRIKE_FINISHED);party.heard.add(STRIKE_STARTED);aim(actor,target,s);restoreStrike(actor);Journey.get(actor.m_20194_()).m_77762_();}
    /**
     * Stores the target's eye position as the hit point. Yaw is atan2(-dx, dz) in degrees; a
     * target 10 blocks toward +x gives atan2(-10, 0) = -90. Reach is the horizontal distance and
     * Height the vertical offset.
     */
    private static void aim(Actor actor,ServerPlayer target,CompoundTag s){Vec3 eye=target.m_146892_(),delta=eye.m_82546_(actor.m_20182_());s.m_128347_("X",eye.f_82479_);s.m_128347_("Y",eye.f_82480_);s.m_128347_("Z",eye.f_82481_);s.m_128350_("Yaw",(float)(Math.atan2(-delta.f_82479_,delta.f_82481_)*180/Math.PI));s.m_128350_("Reach",(float)delta.m_165924_());s.m_128350_("Height",(float)delta.f_82480_);}
    /**
     * Over the first 6 frames the body turns linearly from the striker's figure yaw (-145) toward
     * the stored yaw. At frame 3 with a stored yaw of -55 it faces -100.
     */
    public static void restoreStrike(Actor actor){if(!actor.getPersistentData().m_128441_(STRIKE))return;CompoundTag s=actor.getPersistentData().m_128469_(STRIKE);int frame=Math.max(0,Math.min(32,s.m_128451_("Frame")));actor.setFreakityTicks(frame);actor.setGiantTarget(s.m_128457_("Reach"),s.m_128457_("Height"));float f=Mth.m_14189_(Math.min(1,frame/6f),FIGURES.get(STRIKER).yaw,s.m_128457_("Yaw"));actor.m_146922_(f);actor.f_20885_=f;actor.f_20883_=f;}
    /**
     * -1 means no strike tag is present.
     */
    public static int strikeFrame(Actor actor){return actor.getPersistentData().m_128441_(STRIKE)?actor.getPersistentData().m_128469_(STRIKE).m_128451_("Frame"):-1;}
    public static boolean struck(Actor actor){return actor.getPersistentData().m_128469_(STRIKE).m_128471_("Resolved");}
    /**
     * LastTick limits this to one frame per game time value. The strike ends early at frame 32,
     * marked resolved with no damage, when the target changes, becomes ineligible, or finished is
     * already heard while this strike is unresolved. The sound plays at the exit only on frame 2.
     * Aim follows the target through frame 10 and then freezes. At frame 16 the target is hit with
     * 1000 damage only if its eyes are still within 2.6 blocks of that frozen point and visible,
     * which gives the player six frames to move away.
     */
    public static void advanceStrike(Actor actor,Party party,ServerPlayer target){if(!actor.getPersistentData().m_128441_(STRIKE)||!isActor(actor)||index(actor)!=STRIKER||!party.id.equals(actor.getParty()))return;CompoundTag s=actor.getPersistentData().m_128469_(STRIKE);restoreStrike(actor);int frame=s.m_128451_("Frame");long now=actor.m_9236_().m_46467_();if(s.m_128454_("LastTick")==now)return;s.m_128356_("LastTick",now);if(frame>=32){s.m_128405_("RestTicks",Math.min(RECOVERY_TICKS,s.m_128451_("RestTicks")+1));return;}boolean same=target!=null&&s.m_128403_("Target")&&s.m_128342_("Target").equals(target.m_20148_())&&eligible(actor,party,target);if(!same||!s.m_128471_("Resolved")&&party.heard.contains(STRIKE_FINISHED)){s.m_128379_("Resolved",true);s.m_128405_("Frame",32);party.heard.add(STRIKE_FINISHED);restoreStrike(actor);Journey.get(actor.m_20194_()).m_77762_();return;}frame++;s.m_128405_("Frame",frame);if(frame>=STRIKE_SOUND_FRAME&&!s.m_128471_("SoundPlayed")){s.m_128379_("SoundPlayed",true);if(frame==STRIKE_SOUND_FRAME){Vec3 point=exit(party);actor.m_9236_().m_6263_(null,point.f_82479_,point.f_82480_,point.f_82481_,Doors.sound(STRIKE_SOUND),SoundSource.HOSTILE,1,1);}}if(frame<=10)aim(actor,target,s);restoreStrike(actor);if(frame>=16&&!s.m_128471_("Resolved")){s.m_128379_("Resolved",true);party.heard.add(STRIKE_FINISHED);Journey.get(actor.m_20194_()).m_77762_();Vec3 point=new Vec3(s.m_128459_("X"),s.m_128459_("Y"),s.m_128459_("Z"));if(target.m_146892_().m_82557_(point)<=HIT_RADIUS*HIT_RADIUS&&actor.m_142582_(target))target.m_6469_(actor.m_269291_().m_269333_(actor),1000);}}

    private Arena(){}
}
