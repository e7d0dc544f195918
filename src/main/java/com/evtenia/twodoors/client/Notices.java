/*
 * Cancels system chat messages that count as this mod's notices. A component counts when its
 * TranslatableContents m_237508_ starts with twodoors., when its text starts with [2doors.jar], or
 * when any component from m_7360_ counts, checked recursively to any depth.
 */
package com.evtenia.twodoors.client;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Notices {
    public static boolean isNotice(Component message) {
        if (message.m_214077_() instanceof TranslatableContents contents
                && contents.m_237508_().startsWith(
                        "twodoors.")) {
            return true;
        }
        if (message.getString().startsWith("[2doors.jar]")) {
            return true;
        }
        return message.m_7360_().stream().anyMatch(Notices::isNotice);
    }

    @SubscribeEvent
    public static void received(ClientChatReceivedEvent.System event) {
        if (isNotice(event.getMessage())) {
            event.setCanceled(true);
        }
    }

    private Notices() {
    }
}
