package com.evtenia.twodoors.world;

import com.evtenia.twodoors.entity.Actor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Approach curve and sky-ticks clock for the smiling face. */
public final class Smile{
  public static final int APPROACH_TICKS=80;

  public static double distance(float ticks){
    // Distance falls from 24 to 8: 24 at tick 0, 16 at tick 40, and 8 from tick 80 onward.
    double progress=Math.max(0,Math.min(1,ticks/(float)APPROACH_TICKS));
    return 24-16*progress;
  }

  /** Starts the approach clock and resets the party's faces to the start. */
  public static void beginViewing(ServerLevel level,Party p){
    if(level==null)return;
    // The overworld clock is used so every dimension reads the same start time.
    p.smilingFaceStarted=level.m_7654_().m_129783_().m_46467_();
    Journey.get(level.m_7654_()).m_77762_();
    // Faces are searched within 12 blocks on x, y 60 to 76, and z -4 to +32 of the cell.
    AABB search=new AABB(p.cellX()-12,60,p.cellZ()-4,p.cellX()+12,76,p.cellZ()+32);
    for(Actor a:level.m_6443_(Actor.class,search,x->isFace(x)&&p.id.equals(x.getParty()))){
      a.setSkyTicks(0);place(a,p,0);
    }
  }

  public static boolean isFace(Actor a){
    return a.getSlot().equals("rostro_sonriente_oscuro")&&a.m_9236_().m_46472_().equals(Stage.SMILING_CHAMBER.dimension());
  }

  /** Updates the face's sky ticks and position from the party clock and holds it still. */
  public static boolean tick(Actor a){
    if(!isFace(a))return false;
    Party p=Journey.get(a.m_20194_()).parties.get(a.getParty());
    long started=p==null?-1:p.smilingFaceStarted;
    // Age is -1 without a party or start time; otherwise it is clamped to 0 through 80.
    int age=started<0?-1:(int)Math.max(0,Math.min(APPROACH_TICKS,a.m_20194_().m_129783_().m_46467_()-started));
    a.setSkyTicks(age);
    // Without a party the face is not moved, only held still.
    if(p!=null)place(a,p,Math.max(0,age));
    a.m_21573_().m_26573_();a.m_20256_(Vec3.f_82478_);a.m_20242_(true);
    a.m_146922_(180);a.f_20886_=a.f_20885_=a.f_20884_=a.f_20883_=180;
    return true;
  }

  private static void place(Actor a,Party p,float age){
    a.m_6034_(p.cellX()+0.5,65,p.cellZ()+distance(age));
  }

  private Smile(){}
}
