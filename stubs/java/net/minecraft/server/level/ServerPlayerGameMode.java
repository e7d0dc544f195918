// Plain stand-in for Minecraft 1.20.1's ServerPlayerGameMode: only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
    /** player */
    protected final ServerPlayer f_9245_;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) { this.f_9245_ = player; }

    /** getGameModeForPlayer() / getPreviousGameModeForPlayer() */
    public GameType m_9290_() { return gameModeForPlayer; }
    public GameType m_9293_() { return previousGameModeForPlayer; }
    /** changeGameModeForPlayer(GameType) */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer;
        gameModeForPlayer = mode;
        return true;
    }
    /** isCreative() */
    public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }

    private static boolean consumes(InteractionResult result) { return result != InteractionResult.PASS && result != InteractionResult.FAIL; }

    /** useItem(player, level, stack, hand): PlayerInteractEvent.RightClickItem, then the item's use */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_(), damage = stack.m_41773_();
        InteractionResultHolder<ItemStack> holder = stack.m_41682_(level, player, hand);
        ItemStack result = holder.m_19095_();
        // Unlike the game, which returns here only when the stack also has no use duration and
        // stops on FAIL only for an item with a use duration that the player is not using, this
        // stub checks count and damage alone and returns on every FAIL.
        if (result == stack && result.m_41613_() == count && result.m_41773_() == damage) return holder.m_19089_();
        if (holder.m_19089_() == InteractionResult.FAIL) return holder.m_19089_();
        // In creative mode the game then sets the returned stack's count and damage back to their
        // values before the use; this stub keeps whatever the item left.
        player.m_21008_(hand, result.m_41619_() ? ItemStack.f_41583_ : result);
        return holder.m_19089_();
    }

    /** useItemOn(player, level, stack, hand, hit): PlayerInteractEvent.RightClickBlock, then the block's use, then the item's */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // A spectator always gets PASS in this stub, where the game may open the block's menu.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean skipBlock = player.m_6144_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_());
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !skipBlock) {
            InteractionResult result = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (consumes(result)) return result;
        }
        if (event.getUseItem() == Event.Result.ALLOW || !stack.m_41619_() && event.getUseItem() != Event.Result.DENY) {
            if (player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
            UseOnContext context = new UseOnContext(player, hand, hit);
            if (m_9295_()) {
                int count = stack.m_41613_();
                InteractionResult result = stack.m_41661_(context);
                stack.m_41764_(count);
                return result;
            }
            return stack.m_41661_(context);
        }
        return InteractionResult.PASS;
    }

    /** Starting to break a block: PlayerInteractEvent.LeftClickBlock; when allowed, the block is broken at once. */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(f_9245_, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START))) return false;
        return m_9280_(pos);
    }

    /** destroyBlock(BlockPos): BlockEvent.BreakEvent, then the block goes (no loot in the stand-in) */
    public boolean m_9280_(BlockPos pos) {
        Level level = f_9245_.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || gameModeForPlayer == GameType.SPECTATOR || gameModeForPlayer == GameType.ADVENTURE) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, f_9245_))) return false;
        boolean removed = state.m_60734_().onDestroyedByPlayer(state, level, pos, f_9245_, true, level.m_6425_(pos));
        if (removed) f_9245_.m_36399_(0.005F);
        return removed;
    }
}
