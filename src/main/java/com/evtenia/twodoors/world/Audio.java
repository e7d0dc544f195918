/*
 * Plays one-shot stage sounds to a party's eligible members and loops the sunset ambience for
 * players in the sunset field. Each one-shot is recorded once in party.appearances so it never
 * replays for that party. Each player listening gets a Cue recording where the sound is valid and
 * when it ends. The end-of-tick handler stops cues that no longer apply and restarts the sunset
 * loop every 240 ticks. Both per-player maps are trimmed to online players each tick and emptied
 * when the server stops.
 */
package com.evtenia.twodoors.world;

import com.evtenia.twodoors.Doors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "twodoors")
public final class Audio {
    /**
     * Game time at which the sunset loop was last started for each player; presence means the loop
     * is considered playing.
     */
    private static final Map<UUID, Long> PLAYING = new HashMap<>();
    /**
     * ends is overworld game time; stages lists the stage ids in which the sound may keep playing.
     */
    private record Cue(UUID party, Set<String> stages, String event, SoundSource source, long ends){}
    private static final Map<UUID, List<Cue>> CUES = new HashMap<>();

    public static void playOnce(Party party, Stage stage, String event, int ticks){playOnce(party,stage,event,ticks,SoundSource.AMBIENT,0.8f);}
    /**
     * Voice cues last at least one tick, so a zero or negative duration still expires on the next
     * tick.
     */
    public static boolean playVoiceOnce(Party party, Stage stage, String event, int ticks){return playOnce(party,stage,event,Math.max(1,ticks),SoundSource.VOICE,1f);}
    /**
     * The appearance key is separate from the event, so one sound can be consumed under several
     * distinct keys.
     */
    public static boolean playEffectOnce(Party party,Stage stage,String event,int ticks,String appearance){return playOnce(party,stage,event,ticks,SoundSource.AMBIENT,1f,Set.of(stage.id),appearance);}
    /**
     * Valid in both stages, so a voice line started at a door keeps playing after the party moves
     * on to the next stage.
     */
    public static boolean playDoorVoiceOnce(Party party,Stage from,Stage to,String event,int ticks){return playOnce(party,from,event,Math.max(1,ticks),SoundSource.VOICE,1f,Set.of(from.id,to.id));}

    /**
     * Returns true only on the first call per event while the party is on that stage; the "audio:"
     * prefix keeps these keys apart from other appearances.
     */
    public static boolean consumeOnce(Party party, Stage stage, String event){if(!party.stage.equals(stage.id)||!party.appearances.add("audio:"+event))return false;var server=ServerLifecycleHooks.getCurrentServer();if(server!=null)Journey.get(server).m_77762_();return true;}
    private static boolean playOnce(Party party,Stage stage,String event,int ticks,SoundSource source,float volume){return playOnce(party,stage,event,ticks,source,volume,Set.of(stage.id));}
    private static boolean playOnce(Party party,Stage stage,String event,int ticks,SoundSource source,float volume,Set<String>stages){return playOnce(party,stage,event,ticks,source,volume,stages,event);}
    /**
     * Nothing is consumed when no member qualifies or the event is unknown, so a later call can
     * still play it. Voice requires a live connection because the stop packet is sent through it.
     */
    private static boolean playOnce(Party party,Stage stage,String event,int ticks,SoundSource source,float volume,Set<String>stages,String appearance){if(!party.stage.equals(stage.id)||party.appearances.contains("audio:"+appearance))return false;List<ServerPlayer>players=Sessions.members(party).stream().filter(player->player.m_6084_()&&!player.m_5833_()&&player.m_9236_().m_46472_().equals(stage.dimension())&&!Sessions.isPreviewing(player.m_20148_())&&(source!=SoundSource.VOICE||player.f_8906_!=null)).toList();if(players.isEmpty())return false;var sound=Doors.SOUND_EVENTS.get(event);if(sound==null)return false;consumeOnce(party,stage,appearance);var server=players.get(0).m_20194_();long ends=server.m_129783_().m_46467_()+ticks;for(ServerPlayer player:players){player.m_6330_(sound.get(),source,volume,1f);CUES.computeIfAbsent(player.m_20148_(),id->new ArrayList<>()).add(new Cue(party.id,stages,event,source,ends));}return true;}

    /**
     * A cue is invalid if the player left the party, left the cue's stages or dimensions, is
     * previewing, is dead, or is a spectator hearing voice. Invalid cues, and voice cues past
     * their end, get a stop packet. Ambient cues past their end are just dropped. The sunset loop
     * restarts when 240 or more ticks have passed since it last began.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){if(event.phase!=TickEvent.Phase.END)return;var server=ServerLifecycleHooks.getCurrentServer();if(server==null)return;Dialogue.stopDepartedListeners();long now=server.m_129783_().m_46467_();Set<UUID>online=new HashSet<>();for(var player:server.m_6846_().m_11314_()){UUID id=player.m_20148_();online.add(id);Party party=Sessions.party(player);List<Cue>cues=CUES.get(id);if(cues!=null){cues.removeIf(cue->{boolean invalid=party==null||!party.id.equals(cue.party)||!cue.stages.contains(party.stage)||cue.stages.stream().noneMatch(s->player.m_9236_().m_46472_().equals(Stage.byId(s).dimension()))||Sessions.isPreviewing(id)||!player.m_6084_()||(cue.source==SoundSource.VOICE&&player.m_5833_());if(invalid||(cue.source==SoundSource.VOICE&&now>=cue.ends))player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Doors.id(cue.event),cue.source));return invalid||now>=cue.ends;});if(cues.isEmpty())CUES.remove(id);}boolean active=party!=null&&party.stage.equals(Stage.SUNSET_FIELD.id)&&player.m_9236_().m_46472_().equals(Stage.SUNSET_FIELD.dimension())&&!Sessions.isPreviewing(id);if(!active){if(PLAYING.remove(id)!=null)player.f_8906_.m_9829_(new ClientboundStopSoundPacket(Doors.id("scene.sunset"),SoundSource.AMBIENT));continue;}if(!PLAYING.containsKey(id)||now-PLAYING.get(id)>=240){player.m_6330_(Doors.sound("scene.sunset"),SoundSource.AMBIENT,0.8f,1f);PLAYING.put(id,now);}}PLAYING.keySet().retainAll(online);CUES.keySet().retainAll(online);}
    @SubscribeEvent public static void stop(ServerStoppedEvent event){PLAYING.clear();CUES.clear();}
    private Audio(){}
}
