/*
 * Items with a Kind and a use count given as m_41503_. activate checks, in order, whether the item
 * is used up, the player's m_36335_ tracker, preview state and Sessions.tool. Only after all of
 * these pass does it spend a use and register the item on that tracker, with 25 for SHOTGUN and 40
 * for other kinds.
 */
package com.evtenia.twodoors;

import com.evtenia.twodoors.client.Shotgun;
import com.evtenia.twodoors.network.Hud;
import com.evtenia.twodoors.world.Sessions;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Tool extends Item {
    /**
     * Decides how uses are spent and which value is registered on the tracker.
     */
    public final Kind kind;

    public enum Kind { PEEPHOLE, REWIND, TOTEM, SHOTGUN }

    public Tool(Kind kind, int uses) {
        super(new Properties().m_41503_(uses));
        this.kind = kind;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { consumer.accept(Shotgun.EXTENSIONS); }

    public boolean activate(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only PEEPHOLE and REWIND stop at damage equal to or above the maximum; the other kinds
        // rely on normal wear.
        if ((kind == Kind.PEEPHOLE || kind == Kind.REWIND) && stack.m_41773_() >= stack.m_41776_()) {
            Hud.cue(player, "NO MORE USES", "", -1, 40);
            return false;
        }
        // All refusals return before anything is spent, so a rejected use costs no damage and
        // registers nothing.
        if (player.m_36335_().m_41519_(this) || Sessions.isPreviewing(player.m_20148_())) return false;
        if (!Sessions.tool(player, kind)) return false;
        // Peephole and rewind count uses as damage without breaking; the rest wear out normally.
        if (kind == Kind.PEEPHOLE || kind == Kind.REWIND) stack.m_41721_(Math.min(stack.m_41776_(), stack.m_41773_() + 1));
        else stack.m_41622_(1, player, p -> p.m_21190_(hand));
        player.m_36335_().m_41524_(this, kind == Kind.SHOTGUN ? 25 : 40);
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level l, Player p, InteractionHand hand) {
        ItemStack stack = p.m_21120_(hand);
        if (p instanceof ServerPlayer sp) activate(sp, hand);
        // activate's boolean is ignored: SHOTGUN always returns m_19096_, and the other kinds
        // return m_19092_ with the level's f_46443_ flag.
        return kind == Kind.SHOTGUN ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19092_(stack, l.f_46443_);
    }
}
