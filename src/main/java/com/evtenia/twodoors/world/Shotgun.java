package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Shotgun{
  public static final double RANGE=36;

  /** Ray hit against the hitbox grown by 0.18; a start point inside the box counts as a hit there. */
  public static Optional<Vec3> intersection(Vec3 eye,Vec3 end,AABB hitbox){
    AABB tolerant=hitbox.m_82400_(0.18D);
    // The inside check comes first because clip finds no entry point for a ray that starts inside
    // the box.
    return tolerant.m_82390_(eye)?Optional.of(eye):tolerant.m_82371_(eye,end);
  }

  /** Chooses the nearest actor hit of this party before the first blocking block. */
  public static Actor target(ServerPlayer shooter,Party p){
    Vec3 eye=shooter.m_146892_();
    Vec3 end=eye.m_82549_(shooter.m_20154_().m_82490_(RANGE));
    BlockHitResult block=shooter.m_9236_().m_45547_(new ClipContext(eye,end,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,shooter));
    end=block.m_82450_(); // the ray stops at the first block
    // The best distance starts at the block distance, so only actors up to the first block
    // qualify; ties go to the later actor.
    Actor best=null;double bd=eye.m_82557_(end);
    // The search box spans the ray grown by 1; actors that Monster.isActor accepts are skipped
    // once they reach 5000 sky ticks.
    for(Actor a:shooter.m_284548_().m_6443_(Actor.class,new AABB(eye,end).m_82400_(1),
        e->e.m_6084_()&&!e.m_20145_()&&p.id.equals(e.getParty())
          &&(!Monster.isActor(e)||e.getSkyTicks()<5000))){
      Optional<Vec3> hit=intersection(eye,end,a.m_20191_());
      if(hit.isEmpty())continue;double d=eye.m_82557_(hit.get());if(d<=bd){best=a;bd=d;}
    }
    return best;
  }

  private Shotgun(){}
}
