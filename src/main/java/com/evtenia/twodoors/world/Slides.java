/*
 * Maintains the Three Doors slide area. For parties whose map revision matches original, basins
 * are built in the two wrong lanes once all their blocks are loaded, and a marker in the party's
 * appearances stops a rebuild. Each player tick at START decides whether the player is inside the
 * slide area, pushes the player forward in one lane and sets or clears a forced crawl pose.
 * Persistent player tags carry the crawl flag and the saved step height from tick to tick.
 */
package com.evtenia.twodoors.world;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="twodoors")
public final class Slides{
  private static final String CRAWL="twodoors_slide_crawl";
  private static final String STEP="twodoors_slide_step";
  private static final String LAVA_READY="three_doors.lava_basins";

  public static final String REVISION="map-r110-lava-slides:three_doors";

  public static boolean original(Party p){
    String mr=p.mapRevisions.getOrDefault(Stage.THREE_DOORS.id,"");
    return mr.equals(Builder.revision(Stage.THREE_DOORS))||mr.equals("map-r25-preserved-entries:three_doors")
      ||mr.equals("map-r17-slides:three_doors")||mr.equals("map-r17b-slides:three_doors");
  }

  /** Basin blocks for the two wrong slide lanes, keyed by position. */
  public static Map<BlockPos,BlockState> wrongSlideBasins(Party p){
    LinkedHashMap<BlockPos,BlockState> out=new LinkedHashMap<>();
    // Each lane box is 3 by 8 by 6 = 144 positions minus 9 skipped in the entry row, so 135 per
    // lane and 270 in all; only x == lane with z 6 to 11 gets the two inner fills, the rest are
    // walls.
    for(int lane:new int[]{-3,0}){
      for(int x=lane-1;x<=lane+1;x++){for(int z=5;z<=12;z++){for(int y=62;y<=67;y++){
        if(z==5&&y>=65)continue; // the entry row stays open above y=64
        boolean inside=x==lane&&z>=6&&z<=11;
        BlockState state=inside&&y>=63&&y<=64?Blocks.f_49991_.m_49966_()
          :inside&&y>=65&&y<=66?Blocks.f_50016_.m_49966_():Blocks.f_50080_.m_49966_();
        out.put(new BlockPos(p.cellX()+x,y,p.cellZ()+z),state);
      }}}
    }
    return out;
  }

  /** Places the basins once, and only when every affected block is loaded. */
  public static void syncHazards(ServerLevel level,Party p){
    if(!level.m_46472_().equals(Stage.THREE_DOORS.dimension())||!original(p)
        ||Geometry.building(p,Stage.THREE_DOORS)||p.appearances.contains(LAVA_READY))return;
    Map<BlockPos,BlockState> replacement=wrongSlideBasins(p);
    // If any position is unloaded nothing is placed and the marker stays unset, so the next call
    // retries the whole set.
    if(replacement.keySet().stream().anyMatch(q->!level.m_46805_(q)))return;
    replacement.forEach((q,s)->{if(!level.m_8055_(q).equals(s))level.m_7731_(q,s,18);});
    p.appearances.add(LAVA_READY);Journey.get(level.m_7654_()).m_77762_();
  }

  /** Keeps fluids in the Three Doors dimension from producing this block. */
  @SubscribeEvent public static void keepSlideWalls(BlockEvent.FluidPlaceBlockEvent event){
    if(!(event.getLevel() instanceof ServerLevel level)||!level.m_46472_().equals(Stage.THREE_DOORS.dimension())
        ||!event.getNewState().m_60713_(Blocks.f_50083_))return;
    // Keeps the block that was there instead of the one the fluid would make.
    event.setNewState(event.getOriginalState());
  }

  public static List<BlockPos> openings(Party p){
    // Original maps have one low opening; others have three at y 65, one per lane at x offsets +3,
    // 0 and -3.
    if(original(p))return List.of(new BlockPos(p.cellX()+3,45,p.cellZ()+28));
    return List.of(new BlockPos(p.cellX()+3,65,p.cellZ()+10),new BlockPos(p.cellX(),65,p.cellZ()+10),
      new BlockPos(p.cellX()-3,65,p.cellZ()+10));
  }

  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event){
    if(event.phase!=TickEvent.Phase.START)return;Player p=event.player;
    Party party=p instanceof ServerPlayer sp?Sessions.party(sp):null;
    boolean inside=false;
    if(party!=null&&p.f_19797_%20==0)syncHazards((ServerLevel)p.m_9236_(),party);
    // Without a party, use the nearest 256-block cell.
    double cellX=party==null?Math.rint(p.m_20185_()/256.0)*256.0:party.cellX();
    double cellZ=party==null?Math.rint(p.m_20189_()/256.0)*256.0:party.cellZ();
    // Without a party, the native layout is detected from the block at cell offset (3, 67, 4).
    boolean nativeEntry=party!=null?original(party)
      :p.m_9236_().m_8055_(BlockPos.m_274561_(cellX+3,67,cellZ+4)).m_60713_(Blocks.f_50663_);
    if(nativeEntry&&p.m_9236_().m_46472_().equals(Stage.THREE_DOORS.dimension())&&!p.m_5833_()){
      double x=p.m_20185_()-cellX,z=p.m_20189_()-cellZ;
      inside=z>3.1&&z<27.9&&Math.abs(x)<4.6;
      // Keep a minimum forward speed along the slide lane.
      if(inside&&z>5.5&&Math.abs(x-3.5)<0.8){
        Vec3 v=p.m_20184_();p.m_20334_(v.f_82479_,v.f_82480_,Math.max(0.14D,v.f_82481_));
      }
    }
    updatePose(p,inside);
  }

  /** Forces the crawling pose while inside and restores the step height on leaving. */
  public static void updatePose(Player p,boolean inside){
    CompoundTag tag=p.getPersistentData();
    // A forced pose set by anything else is left alone unless this code set the crawl flag.
    if(inside&&(p.getForcedPose()==null||tag.m_128471_(CRAWL))){
      // The step height is saved only on entry, so later ticks do not overwrite it with 1.05.
      if(!tag.m_128471_(CRAWL))tag.m_128350_(STEP,p.m_274421_());
      tag.m_128379_(CRAWL,true);p.setForcedPose(Pose.SWIMMING);p.m_20124_(Pose.SWIMMING);
      p.m_274367_(1.05f);p.f_19789_=0;
    }else if(tag.m_128471_(CRAWL)){
      if(p.getForcedPose()==Pose.SWIMMING)p.setForcedPose(null);
      // Restore the step height saved on entry.
      p.m_274367_(tag.m_128457_(STEP));tag.m_128473_(CRAWL);tag.m_128473_(STEP);
    }
  }

  private Slides(){}
}
