/*
 * Client-side HUD drawing driven by State. State advances at the end of each client tick, a white
 * full-screen flash fades with the rewind value after the GUI draws, and after the hotbar overlay
 * either a network cue or the current stage's overlay is drawn. A cue, when present, takes
 * priority and suppresses the stage overlays for that frame. The hide arena countdown and the
 * world scan sweep read the elapsed ticks and scan progress that State reports.
 */
package com.evtenia.twodoors.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Client HUD: rewind flash, cues and stage overlays.
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Hud {
    @SubscribeEvent
    public static void rewindFlash(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Alpha is the rewind fraction times 255, truncated; any value that truncates to 0 skips
        // the fill.
        int alpha = (int) (255 * State.rewindAlpha(event.getPartialTick()));
        if (alpha <= 0) return;
        GuiGraphics gui = event.getGuiGraphics();
        // Shifting alpha into the top byte over white gives a white overlay with that opacity.
        gui.m_280509_(0, 0, gui.m_280182_(), gui.m_280206_(), (alpha << 24) | 0xffffff);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Steps State only in the end phase, so it advances once per tick.
        if (event.phase == TickEvent.Phase.END) State.tick();
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        // Hooking only the hotbar overlay means this drawing happens once per frame, after the
        // hotbar.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) return;
        GuiGraphics gui = event.getGuiGraphics();

        com.evtenia.twodoors.network.Hud.Cue cue = State.cue();
        if (cue != null) {
            // These two cue texts also wash the whole screen in translucent red.
            if (cue.top().equals("STOP") || cue.top().equals("YOU FAILED"))
                gui.m_280509_(0, 0, gui.m_280182_(), gui.m_280206_(), 0x40FF0020);
            text(gui, cue.top(), cue.bottom(), cue.color());
            return;
        }

        if (!State.active()) return;
        long elapsed = State.elapsed();
        String stage = State.stage();

        // The countdown shows "1 MINUTE" for the 1200 ticks from 520 up to 1720, then "0 MINUTES"
        // for the next 80, then nothing.
        if (stage.equals("hide_arena")) {
            // Countdown windows in ticks.
            if (elapsed >= 520 && elapsed < 1720) text(gui, "1 MINUTE", "HIDE", 0xFFFF3030);
            else if (elapsed >= 1720 && elapsed < 1800) text(gui, "0 MINUTES", "HIDE", 0xFFFF3030);
        } else if (stage.equals("scan_world")) {
            // While a centre scan runs it replaces the progress sweep with a label and a ring of
            // 128 single-pixel points around the screen centre.
            if (Scanner.centerActive()) {
                gui.m_280056_(mc.f_91062_, "Center scan active", 5, 5, 0xFF55FF55, true);
                int cx = gui.m_280182_() / 2, cy = gui.m_280206_() / 2;
                // The ring radius is a sixteenth of the screen height but never less than 8
                // pixels; 128 steps of pi/64 close the circle.
                int radius = Math.max(8, gui.m_280206_() / 16);
                for (int i = 0; i < 128; i++) {
                    double angle = Math.PI * i / 64.0;
                    int x = cx + (int) Math.round(Math.cos(angle) * radius);
                    int y = cy + (int) Math.round(Math.sin(angle) * radius);
                    gui.m_280509_(x, y, x + 1, y + 1, 0xFF55FF55);
                }
                return;
            }
            float progress = State.scanProgress(event.getPartialTick());
            // A negative progress means no sweep is drawn.
            if (progress >= 0) {
                // The line is at the bottom edge at progress 0 and reaches the top at progress 1.
                int y = (int) ((1 - progress) * gui.m_280206_());
                // Twelve trailing rows below the line fade from alpha 40 down to 3. The alpha is
                // computed before the shift, so row 1 gives 40 * 12 / 12 = 40.
                for (int i = 1; i <= 12; i++) gui.m_280509_(0, y + i, gui.m_280182_(), y + i + 1,
                        (40 * (13 - i) / 12 << 24) | 0xFF2020);
                gui.m_280509_(0, y, gui.m_280182_(), y + 1, 0xFFFF3030);
                // The percentage is capped at 100 even if progress overshoots.
                int pct = Math.min(100, (int) (progress * 100));
                String label = "Scanning: ", value = pct + "%";
                // The label and value are measured together so that the pair is centred, then
                // drawn separately in two colours.
                int w = mc.f_91062_.m_92895_(label) + mc.f_91062_.m_92895_(value), x = (gui.m_280182_() - w) / 2;
                gui.m_280056_(mc.f_91062_, label, x, y + 4, 0xFFFFFFFF, true);
                gui.m_280056_(mc.f_91062_, value, x + mc.f_91062_.m_92895_(label), y + 4, 0xFF55FF55, true);
            }
        }
    }

    /**
     * Draws one or two centred lines near the bottom of the screen. When the bottom line is
     * non-blank, the top line is white and the bottom line takes the colour; otherwise only the
     * top line is drawn, in the colour.
     */
    private static void text(GuiGraphics gui, String top, String bottom, int color) {
        Minecraft mc = Minecraft.m_91087_();
        boolean alarm = !bottom.isBlank();
        boolean largeHide = bottom.equals("HIDE") && State.stage().equals("hide_arena");
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(gui.m_280182_() / 2F, gui.m_280206_() - (largeHide ? 88 : alarm ? 52 : 48), 0);
        float scale = largeHide ? 1.45F : alarm ? 1.10F : 1.35F;
        gui.m_280168_().m_85841_(scale, scale, 1);
        if (!top.isBlank()) gui.m_280137_(mc.f_91062_, top, 0, 0, alarm ? 0xFFFFFFFF : color);
        if (alarm) gui.m_280137_(mc.f_91062_, bottom, 0, 12, color);
        gui.m_280168_().m_85849_();
    }

    private Hud() {}
}
