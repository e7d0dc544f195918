/*
 * Computes the seat pose: outside the tutorial it faces 180 minus yaw; in the tutorial it turns
 * back from an extra 153 degrees.
 */
package com.evtenia.twodoors.world;

import net.minecraft.util.Mth;

public final class Seat{
  public record Pose(float rotation,float lift){}

  public static Pose pose(boolean tutorial,float tick,float yaw){
    float start=180-yaw;
    if(!tutorial)return new Pose(start,0);
    float blend=Mth.m_14036_((tick-23)/23,0,1);
    // Cubic ease-in-out over ticks 23 to 46.
    float cubic=blend<0.5f?4*blend*blend*blend:1-(float)Math.pow(-2*blend+2,3)/2;
    // At tick 23 both branches give -0.5/16, so the lift is continuous, then it eases to 0 by tick
    // 46.
    float dip=tick<23
      ?-2.5f/16+(2f/16)*(Math.max(0,tick)+297)/320
      :-0.5f/16*(1-cubic);
    return new Pose(start+153f*(1-cubic),dip);
  }

  private Seat(){}
}
