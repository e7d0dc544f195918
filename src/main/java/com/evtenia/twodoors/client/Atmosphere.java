/*
 * Replaces fog distances and colors while the client is in a twodoors dimension, choosing values
 * per stage. The distance handler tries its cases in order: the portal view of the desert, a
 * corner of the living terrain, the portrait house, fixed values for enclosed stages, and finally
 * a bounds-driven fog. That last case covers landscape stages and the outdoor hub, and ends the
 * fog where the view leaves the scenery. The color handler picks a fixed RGB by dimension path.
 * Both handlers leave the event untouched when the camera is in a non-air fog.
 */
package com.evtenia.twodoors.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.evtenia.twodoors.engine.core.render.Portal;
import com.evtenia.twodoors.world.Builder;
import com.evtenia.twodoors.world.Horizon;
import com.evtenia.twodoors.world.Outdoors;
import com.evtenia.twodoors.world.Perimeter;
import com.evtenia.twodoors.world.Stage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/** Applies per-stage fog distances and fog colors in the mod's dimensions. */
@Mod.EventBusSubscriber(modid = "twodoors", value = Dist.CLIENT)
public final class Atmosphere {
	@SubscribeEvent
	public static void distance(ViewportEvent.RenderFog event) {
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		// Skips when no level is loaded or when the camera sits inside a fluid or other special
		// fog, so vanilla fog stays in charge.
		if (level == null || event.getCamera().m_167685_() != FogType.NONE) return;
		Stage stage = Stage.byId(level.m_46472_().m_135782_().m_135815_());
		if (!level.m_46472_().m_135782_().m_135827_().equals("twodoors")) return;
		// Cancelling is what makes Forge apply the changed distances. Any path that returns
		// without cancelling keeps vanilla fog.
		if (Peephole.desertView() && Portal.isRendering()) {
			event.setNearPlaneDistance(0F);
			event.setFarPlaneDistance(128F);
			event.setFogShape(FogShape.SPHERE);
			event.setCanceled(true);
			return;
		}
		boolean outdoorLobby = stage == Stage.HUB && level.m_45527_(BlockPos.m_274446_(event.getCamera().m_90583_()));
		boolean livingTerrain = stage == Stage.LIVING_TERRAIN && minecraft.f_91074_ != null;
		if (livingTerrain) {
			Vec3 camera = event.getCamera().m_90583_();
			// Camera offset relative to the player's 256-block cell.
			double signedX = camera.f_82479_ - Math.rint(minecraft.f_91074_.m_20185_() / 256D) * 256D;
			double signedZ = camera.f_82481_ - Math.rint(minecraft.f_91074_.m_20189_() / 256D) * 256D;
			// Inside the window where x is in (-65, 0) and z is above 40, the fog band is squeezed
			// into its last tenth. For example, player x 300 rounds to cell 256, so camera x 230
			// gives -26 and qualifies.
			if (signedX > -65D && signedX < 0D && signedZ > 40D) {
				event.setNearPlaneDistance(event.getFarPlaneDistance() * 0.9F);
				event.setCanceled(true);
				return;
			}
		}
		if (stage == Stage.PORTRAIT_HOUSE) {
			event.setNearPlaneDistance(18F);
			event.setFarPlaneDistance(220F);
			event.setFogShape(FogShape.SPHERE);
			event.setCanceled(true);
			return;
		}
		// Operator precedence groups the first two tests. So this branch covers non-landscape
		// stages outside the outdoor hub, plus any stage while no player exists.
		if (!Perimeter.landscape(stage) && !outdoorLobby || minecraft.f_91074_ == null) {
			if (stage == Stage.SCAN_WORLD) {
				// Exterior means the camera is past 14 blocks short of the stage exit, measured
				// from the player's 256-aligned cell. With no player, that cell is 0.
				double cameraZ = minecraft.f_91074_ == null ? 0D : Math.rint(minecraft.f_91074_.m_20189_() / 256D) * 256D;
				boolean exterior = event.getCamera().m_90583_().f_82481_ - cameraZ > Builder.exitZ(stage) - 14;
				event.setNearPlaneDistance(exterior ? 6F : 0.2F);
				event.setFarPlaneDistance(exterior ? 20F : 4F);
				event.setCanceled(true);
				return;
			} else if (stage == Stage.SMILING_CHAMBER) {
				event.setNearPlaneDistance(7F);
				event.setFarPlaneDistance(23F);
				event.setCanceled(true);
				return;
			} else if (stage == Stage.WATCHER_PASSAGE) {
				event.setNearPlaneDistance(3F);
				event.setFarPlaneDistance(10F);
				event.setCanceled(true);
				return;
			} else if (stage == Stage.GIANTS) {
				event.setNearPlaneDistance(12F);
				event.setFarPlaneDistance(58F);
				event.setFogShape(FogShape.SPHERE);
				event.setCanceled(true);
				return;
			} else if (stage != Stage.HIDE_ARENA) return;
			event.setNearPlaneDistance(2.5F);
			event.setFarPlaneDistance(17F);
			event.setFogShape(FogShape.SPHERE);
			event.setCanceled(true);
			return;
		}
		AABB bounds = outdoorLobby ? Outdoors.BOUNDS : Builder.bounds(stage);
		Vec3 camera = event.getCamera().m_90583_();
		double cellX = Horizon.cellOrigin(camera.f_82479_, bounds.f_82288_, bounds.f_82291_);
		double cellZ = Horizon.cellOrigin(camera.f_82481_, bounds.f_82290_, bounds.f_82293_);
		double signedX = camera.f_82479_ - cellX;
		double signedZ = camera.f_82481_ - cellZ;
		Vector3f forward = event.getCamera().m_253058_();
		// This is the view yaw on the horizontal plane, which is 0 when looking along +z.
		double angle = Math.atan2(forward.x(), forward.z());
		double fov = Horizon.horizontalHalfFov(RenderSystem.getProjectionMatrix(), event.getCamera().m_90589_());
		float limit = stage == Stage.EASTERN_TOWN ? Math.min(78F, event.getFarPlaneDistance()) : event.getFarPlaneDistance();
		// Fog ends where the view ray leaves the scenery bounds.
		float far = Horizon.distance(bounds, signedX, signedZ, angle, fov, Perimeter.sceneryWidth(stage), limit);
		// Near is 65 percent of far. Eastern town caps far at 78 and near at 28, so far 78 gives
		// near min(28, 50.7) = 28, while far 40 at any other stage gives near 26.
		event.setNearPlaneDistance(stage == Stage.EASTERN_TOWN ? Math.min(28F, far * 0.65F) : far * 0.65F);
		event.setFarPlaneDistance(far);
		event.setFogShape(FogShape.SPHERE);
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void fog(ViewportEvent.ComputeFogColor event) {
		ClientLevel level = Minecraft.m_91087_().f_91073_;
		if (level == null || !level.m_46472_().m_135782_().m_135827_().equals("twodoors")) return;
		if (event.getCamera().m_167685_() != FogType.NONE) return;
		String id = level.m_46472_().m_135782_().m_135815_();
		// Colors are RGB fractions keyed by dimension path, and any unlisted path keeps the
		// vanilla color.
		if (id.equals("sunset_field")) { event.setRed(1F); event.setGreen(0.89F); event.setBlue(0.46F); }
		else if (id.equals("eastern_town")) { event.setRed(0.71F); event.setGreen(0.79F); event.setBlue(0.9F); }
		else if (id.equals("portrait_house")) { event.setRed(0.56F); event.setGreen(0.68F); event.setBlue(0.84F); }
		else if (id.equals("blood_village")) {
			event.setRed(0.025F); event.setGreen(0.036F); event.setBlue(0.06F);
		} else if (id.equals("night_vision")) { event.setRed(0.055F); event.setGreen(0.19F); event.setBlue(0.075F); }
		else if (id.equals("hide_arena") || id.equals("scan_world") || id.equals("watcher_passage")
				|| id.equals("smiling_chamber") || id.equals("final_void") || id.equals("giants")) {
			event.setRed(0F); event.setGreen(0F); event.setBlue(0F);
		}
		else if (id.equals("flesh_tunnel")) { event.setRed(0.1F); event.setGreen(0.005F); event.setBlue(0.005F); }
	}
}
