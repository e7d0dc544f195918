// Plain stand-in for Minecraft 1.20.1's FoodData: only the members this mod calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public class FoodData {
    /** foodLevel, saturationLevel, exhaustionLevel, tickTimer */
    private int f_38696_ = 20;
    private float f_38697_ = 5.0F;
    private float f_38698_;
    private int f_38699_;

    /** eat(food, saturation modifier) */
    public void m_38707_(int food, float saturation) {
        f_38696_ = Math.min(food + f_38696_, 20);
        f_38697_ = Math.min(f_38697_ + food * saturation * 2.0F, f_38696_);
    }

    /** tick(Player): exhaustion wears saturation then food; full food heals, empty food starves */
    public void m_38710_(Player player) {
        if (f_38698_ > 4.0F) {
            f_38698_ -= 4.0F;
            if (f_38697_ > 0.0F) f_38697_ = Math.max(f_38697_ - 1.0F, 0.0F);
            else f_38696_ = Math.max(f_38696_ - 1, 0);
        }
        boolean hurt = player.m_21223_() > 0.0F && player.m_21223_() < player.m_21233_();
        // The game needs the naturalRegeneration game rule on for either heal branch, but here it
        // is not read.
        if (f_38697_ > 0.0F && hurt && f_38696_ >= 20) {
            if (++f_38699_ >= 10) {
                float f = Math.min(f_38697_, 6.0F);
                player.m_5634_(f / 6.0F);
                m_38703_(f);
                f_38699_ = 0;
            }
        } else if (f_38696_ >= 18 && hurt) {
            if (++f_38699_ >= 80) {
                player.m_5634_(1.0F);
                m_38703_(6.0F);
                f_38699_ = 0;
            }
        } else if (f_38696_ <= 0) {
            if (++f_38699_ >= 80) {
                // The game starves only down to 10 health on Easy and 1 on Normal, and to death on
                // Hard, but this stub always stops at 1.
                if (player.m_21223_() > 1.0F) player.m_6469_(player.m_269291_().m_269064_(), 1.0F);
                f_38699_ = 0;
            }
        } else f_38699_ = 0;
    }

    /** getFoodLevel() / setFoodLevel(int) */
    public int m_38702_() { return f_38696_; }
    public void m_38705_(int food) { f_38696_ = food; }
    /** getSaturationLevel() / setSaturation(float) */
    public float m_38722_() { return f_38697_; }
    public void m_38717_(float saturation) { f_38697_ = saturation; }
    /** getExhaustionLevel() / setExhaustion(float) / addExhaustion(float) */
    public float m_150377_() { return f_38698_; }
    public void m_150378_(float exhaustion) { f_38698_ = exhaustion; }
    public void m_38703_(float exhaustion) { f_38698_ = Math.min(f_38698_ + exhaustion, 40.0F); }
    /** needsFood() */
    public boolean m_38721_() { return f_38696_ < 20; }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (!tag.m_128425_("foodLevel", 99)) return;
        f_38696_ = tag.m_128451_("foodLevel");
        f_38699_ = tag.m_128451_("foodTickTimer");
        f_38697_ = tag.m_128457_("foodSaturationLevel");
        f_38698_ = tag.m_128457_("foodExhaustionLevel");
    }
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128405_("foodLevel", f_38696_);
        tag.m_128405_("foodTickTimer", f_38699_);
        tag.m_128350_("foodSaturationLevel", f_38697_);
        tag.m_128350_("foodExhaustionLevel", f_38698_);
    }
}
