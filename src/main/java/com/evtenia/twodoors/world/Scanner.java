/*
 * Runs the scan-world stage: each party gets one fixed glowing frame that holds the scanner, and
 * every member may take one from it. Holding a scanner lets a player send sweep or center scans,
 * limited by cooldowns in the player's persistent data, and sweeps are counted on the party. One
 * actor slot acts as a threat: it is moved once to a fixed spot and held still until a player who
 * meets canWakeThreat appears, and from then on it may move.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;
import com.evtenia.twodoors.entity.Actor;
import com.evtenia.twodoors.network.Hud;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.GlowItemFrame;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="twodoors")
public final class Scanner{
  public static final int SWEEP_TICKS=40,CENTER_INTERVAL=6;
  private static final String THREAT_PLACED="twodoors_scanner_threat_placed",THREAT_AWAKE="twodoors_scanner_threat_awake";
  public static boolean isThreat(Actor a){return a.getSlot().equals("invisible_watcher")&&a.m_9236_().m_46472_().equals(Stage.SCAN_WORLD.dimension());}
  public static boolean pursuing(Actor a){return isThreat(a)&&a.getPersistentData().m_128471_(THREAT_AWAKE);}
  public static double speedMultiplier(Actor a){return isThreat(a)?1.15:1;}
  public static void placeThreat(Actor a,Party p){
    if(!isThreat(a)||a.getPersistentData().m_128471_(THREAT_PLACED))return;
    // For a cell at (256, 0) this places the threat at (239.5, 67, 68.5) with yaw 180; the next
    // line sets the other rotation fields to 180 to match.
    a.m_7678_(p.cellX()-50+33.5,67,p.cellZ()+68.5,180,0);
    a.f_20886_=a.f_20885_=a.f_20884_=a.f_20883_=180;
    a.m_21573_().m_26573_();a.m_20334_(0,0,0);a.m_20242_(true);
    a.getPersistentData().m_128379_(THREAT_PLACED,true);
  }
  /**
   * Every clause must hold: this party's threat on the scan stage; a member not waiting in the
   * lobby, in the same level, passing the player state checks and not previewing; at least 39
   * blocks past the cell's z; then the 784 distance limit and the sight check.
   */
  public static boolean canWakeThreat(Actor a,Party p,ServerPlayer player){
    return isThreat(a)&&p.id.equals(a.getParty())&&p.stage.equals(Stage.SCAN_WORLD.id)
      &&p.members.contains(player.m_20148_())&&!p.waitingInLobby.contains(player.m_20148_())
      &&player.m_9236_()==a.m_9236_()&&player.m_6084_()&&!player.m_5833_()&&!player.m_7500_()&&!Sessions.isPreviewing(player.m_20148_())
      &&player.m_20189_()-p.cellZ()>=39&&player.m_20280_(a)<784&&player.m_142582_(a);
  }
  /**
   * Returns true while the threat must stay still and false when it may move; actors that are not
   * the threat get false.
   */
  public static boolean holdThreat(Actor a,Party p,List<ServerPlayer> online){
    if(!isThreat(a))return false;
    // With no matching party on the scan stage the threat is halted but not placed.
    if(p==null||!p.id.equals(a.getParty())||!p.stage.equals(Stage.SCAN_WORLD.id)){
      a.m_21573_().m_26573_();a.m_20334_(0,0,0);return true;
    }
    placeThreat(a,p);
    if(a.getPersistentData().m_128471_(THREAT_AWAKE))return false;
    // The first online player who meets canWakeThreat wakes it; the awake flag is never cleared
    // here, so it is not held again.
    if(online.stream().anyMatch(s->canWakeThreat(a,p,s))){a.getPersistentData().m_128379_(THREAT_AWAKE,true);a.m_20242_(false);return false;}
    a.m_21573_().m_26573_();a.m_20334_(0,0,0);a.m_20242_(true);return true;
  }

  public static BlockPos framePosition(Party p){return new BlockPos(p.cellX(),66,p.cellZ()+5);}

  /**
   * The frame is made once per party, and its party id tag is how collect, interact and attack
   * recognise it.
   */
  public static void prepare(ServerPlayer any,Party p){
    if(!any.m_9236_().m_46472_().equals(Stage.SCAN_WORLD.dimension())||!p.stage.equals(Stage.SCAN_WORLD.id))return;
    ServerLevel level=any.m_284548_();
    BlockPos pos=framePosition(p);
    // Skip if this party's frame already exists nearby.
    if(!level.m_6443_(ItemFrame.class,new AABB(pos).m_82400_(2),
        f->f.getPersistentData().m_128461_("twodoors_scanner_frame").equals(p.id.toString())).isEmpty())return;
    level.m_7731_(pos.m_122019_(),Blocks.f_50505_.m_49966_(),3);
    GlowItemFrame frame=new GlowItemFrame(level,pos,Direction.NORTH);
    frame.m_31789_(new ItemStack((ItemLike)Doors.SCANNER.get()),false);
    CompoundTag compound=frame.m_20240_(new CompoundTag());
    compound.m_128379_("Fixed",true);
    frame.m_20258_(compound);
    frame.m_20331_(true);
    frame.getPersistentData().m_128359_("twodoors_party",p.id.toString());
    frame.getPersistentData().m_128359_("twodoors_scanner_frame",p.id.toString());
    level.m_7967_(frame);
  }

  /**
   * Returns true only when a scanner went into the inventory; any failed check, a frame of another
   * party or an earlier claim gives false.
   */
  public static boolean collect(ServerPlayer player,ItemFrame frame){
    Party p=Sessions.party(player);
    if(p==null||!p.stage.equals(Stage.SCAN_WORLD.id)||!player.m_9236_().m_46472_().equals(Stage.SCAN_WORLD.dimension())
        ||frame.m_9236_()!=player.m_9236_()||player.m_20280_(frame)>25||Sessions.isPreviewing(player.m_20148_()))return false;
    if(!frame.getPersistentData().m_128461_("twodoors_scanner_frame").equals(p.id.toString()))return false;
    String key=p.id+":scanner";
    // The claim key is "<party id>:scanner", so a player gets one scanner per party but can claim
    // again in a new party.
    CompoundTag given=player.getPersistentData().m_128469_("twodoors_given");
    if(given.m_128471_(key))return false;
    if(!player.m_150109_().m_36054_(new ItemStack((ItemLike)Doors.SCANNER.get())))return false;
    // The claim is recorded only after the item was added, so a full inventory does not use it up.
    given.m_128379_(key,true);player.getPersistentData().m_128365_("twodoors_given",given);
    CompoundTag claims=frame.getPersistentData().m_128469_("twodoors_scanner_claims");
    claims.m_128379_(player.m_20149_(),true);frame.getPersistentData().m_128365_("twodoors_scanner_claims",claims);
    // With three members, two claims leave the scanner showing; the third claim empties the frame.
    if(p.members.stream().allMatch(id->claims.m_128471_(id.toString())))frame.m_31789_(ItemStack.f_41583_,false);
    return true;
  }
  /**
   * Events on any tagged frame are cancelled for every entity, so the frame never gets the normal
   * interaction; only server players reach collect.
   */
  @SubscribeEvent public static void interact(PlayerInteractEvent.EntityInteract e){
    if(!(e.getTarget() instanceof ItemFrame f)||!f.getPersistentData().m_128441_("twodoors_scanner_frame"))return;
    if(e.getEntity() instanceof ServerPlayer p)collect(p,f);
    e.setCanceled(true);e.setCancellationResult(InteractionResult.SUCCESS);
  }
  @SubscribeEvent public static void attack(AttackEntityEvent e){
    if(!(e.getTarget() instanceof ItemFrame f)||!f.getPersistentData().m_128441_("twodoors_scanner_frame"))return;
    if(e.getEntity() instanceof ServerPlayer p)collect(p,f);
    e.setCanceled(true);
  }
  public static boolean scan(ServerPlayer pl){return scan(pl,false);}
  public static boolean scan(ServerPlayer pl,boolean center){
    Party p=Sessions.party(pl);
    if(p==null||!p.stage.equals(Stage.SCAN_WORLD.id)||!pl.m_9236_().m_46472_().equals(Stage.SCAN_WORLD.dimension())
        ||Sessions.isPreviewing(pl.m_20148_()))return false;
    if(!pl.m_21205_().m_150930_(Doors.SCANNER.get())&&!pl.m_21206_().m_150930_(Doors.SCANNER.get()))return false;
    long now=pl.m_9236_().m_46467_();var nbt=pl.getPersistentData();
    // Cooldowns apply only when the last scan was for this same party; a new party starts fresh.
    boolean sameParty=nbt.m_128403_("twodoors_scan_party")&&nbt.m_128342_("twodoors_scan_party").equals(p.id);
    // Sweep at tick 100 sets limits 102 and 140; a sweep at 120 is refused, a center ping at 103
    // passes and resets the window to 109, so a sweep at 110 passes again.
    if(sameParty&&(nbt.m_128454_("twodoors_scan_packet_until")>now
        ||(nbt.m_128471_("twodoors_scan_center")==center&&nbt.m_128454_("twodoors_scan_until")>now)))return false;
    nbt.m_128362_("twodoors_scan_party",p.id);nbt.m_128379_("twodoors_scan_center",center);
    // Short packet cooldown, then a longer window for a scan of the same kind.
    nbt.m_128356_("twodoors_scan_packet_until",now+2);nbt.m_128356_("twodoors_scan_until",now+(center?6:SWEEP_TICKS));
    // Center pings are not counted as scans.
    if(!center)p.scans++;
    Hud.scan(pl,center);Journey.get(pl.f_8924_).m_77762_();return true;
  }
  private Scanner(){}
}
