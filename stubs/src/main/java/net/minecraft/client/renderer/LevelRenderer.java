// Stand-in for net.minecraft.client.renderer.LevelRenderer: the world part of a frame, with no blocks drawn: the entities in view go through their renderers (their name tags drawn), the hands through theirs, then BEFORE_GIZMOS and the frame's gizmos, projected plainly onto the frame image.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.gizmos.TextGizmo;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
	private final EntityRenderer<Entity, EntityRenderState> entityRenderer = new EntityRenderer<>() {
		@Override
		public EntityRenderState createRenderState() { return new EntityRenderState(); }
	};
	private final AvatarRenderer avatarRenderer = new AvatarRenderer();
	private final ItemEntityRenderer itemEntityRenderer = new ItemEntityRenderer();
	private final FirstPersonHandsAndItemsRenderer handsRenderer = new FirstPersonHandsAndItemsRenderer();
	private final SubmitNodeCollector collector = new SubmitNodeCollector() {};
	private Gizmos.TemporaryCollection gizmos;

	/** Opens this frame's gizmo collection; closing it ends the collection. */
	public Gizmos.TemporaryCollection collectPerFrameRenderThreadGizmos() {
		return gizmos = new Gizmos.TemporaryCollection();
	}

	/** One frame of the world as the camera sees it with the given field of view. */
	public void renderLevel(Minecraft mc, Camera camera, float fov, float partialTick, BufferedImage frame) {
		double focal = frame.getHeight() / 2.0 / Math.tan(Math.toRadians(fov) / 2);
		boolean firstPerson = mc.options.getCameraType().isFirstPerson();
		List<Gizmos.Shape> nameTags = new ArrayList<>();
		for (Entity entity : mc.level.entitiesForRendering()) {
			// Only entities behind the camera are skipped here, while Minecraft also culls by the
			// view frustum and by entity render distance.
			if (entity == mc.player && firstPerson || project(camera, focal, frame, entity.getPosition(partialTick)) == null) continue;
			EntityRenderState state = switch (entity) {
				case ItemEntity item -> {
					ItemEntityRenderState itemState = extract(itemEntityRenderer, item, partialTick);
					itemEntityRenderer.submit(itemState, new PoseStack(), collector);
					yield itemState;
				}
				case AbstractClientPlayer player -> extract(avatarRenderer, player, partialTick);
				default -> extract(entityRenderer, entity, partialTick);
			};
			Vec3 above = entity.getPosition(partialTick).add(0, entity.getBbHeight() + 0.5, 0);
			if (state.nameTag != null) nameTags.add(new Gizmos.Shape("text", List.of(above), null, new TextGizmo(state.nameTag.getString(), above, new TextGizmo.Style(0xFFFFFFFF, true, 0.25f))));
		}
		drawGizmos(nameTags, camera, focal, frame);
		if (firstPerson) {
			PlayerRenderState player = new PlayerRenderState();
			player.avatarRenderState = extract(avatarRenderer, mc.player, partialTick);
			for (InteractionHand hand : InteractionHand.values()) {
				if (hand == InteractionHand.OFF_HAND && mc.player.getOffhandItem().isEmpty()) continue;
				boolean right = (hand == InteractionHand.MAIN_HAND) == (mc.player.getMainArm() == HumanoidArm.RIGHT);
				// Swing progress, equip progress and arm height are always zero and the light is
				// always full-bright, while Minecraft passes the player's attack and equip
				// animations and the light at the camera.
				handsRenderer.submitArmWithItem(player, new FirstPersonHandsAndItemsRenderState(), 0f, 0f, hand, 0f,
						mc.player.getItemInHand(hand), right ? 1f : -1f, new PoseStack(), collector, 0xF000F0);
			}
		}
		gizmos = null;
		LevelRenderEvents.BEFORE_GIZMOS.invoker().beforeGizmos(() -> this);
		if (gizmos != null) drawGizmos(gizmos.shapes(), camera, focal, frame);
	}

	private static <T extends Entity, S extends EntityRenderState> S extract(EntityRenderer<T, S> renderer, T entity, float partialTick) {
		S state = renderer.createRenderState();
		renderer.extractRenderState(entity, state, partialTick);
		return state;
	}

	/** A point's place on the frame, or null behind the camera. */
	private static double[] project(Camera camera, double focal, BufferedImage frame, Vec3 point) {
		Vec3 d = point.subtract(camera.position());
		var f = camera.forwardVector();
		var l = camera.leftVector();
		var u = camera.upVector();
		double z = d.x * f.x() + d.y * f.y() + d.z * f.z();
		if (z < 0.05) return null;
		double x = -(d.x * l.x() + d.y * l.y() + d.z * l.z()), y = d.x * u.x() + d.y * u.y() + d.z * u.z();
		return new double[] {frame.getWidth() / 2.0 + x * focal / z, frame.getHeight() / 2.0 - y * focal / z, z};
	}

	/** Lines, filled and outlined boxes and quads, and text; a shape with a point behind the camera is left out. */
	private static void drawGizmos(List<Gizmos.Shape> shapes, Camera camera, double focal, BufferedImage frame) {
		Graphics2D g = frame.createGraphics();
		try {
			for (Gizmos.Shape shape : shapes) {
				List<Vec3> points = shape.points();
				if (shape.kind().equals("cuboid")) {
					Vec3 a = points.get(0), b = points.get(1);
					points = new ArrayList<>();
					for (int i = 0; i < 8; i++) points.add(new Vec3((i & 1) == 0 ? a.x : b.x, (i & 2) == 0 ? a.y : b.y, (i & 4) == 0 ? a.z : b.z));
				}
				double[][] p = new double[points.size()][];
				boolean visible = true;
				for (int i = 0; i < p.length; i++) visible &= (p[i] = project(camera, focal, frame, points.get(i))) != null;
				if (!visible) continue;
				switch (shape.kind()) {
					case "text" -> {
						var text = shape.text();
						g.setColor(new Color(text.style().color(), true));
						g.setFont(g.getFont().deriveFont((float) Math.max(4, text.style().scale() * focal / p[0][2])));
						int width = text.style().centered() ? g.getFontMetrics().stringWidth(text.text()) : 0;
						g.drawString(text.text(), (float) p[0][0] - width / 2f, (float) p[0][1]);
					}
					case "cuboid" -> {
						for (int[] face : new int[][] {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}})
							draw(g, shape, new double[][] {p[face[0]], p[face[1]], p[face[2]], p[face[3]]}, true);
					}
					default -> draw(g, shape, p, shape.kind().equals("quad"));
				}
			}
		} finally {
			g.dispose();
		}
	}

	private static void draw(Graphics2D g, Gizmos.Shape shape, double[][] points, boolean closed) {
		Path2D.Double path = new Path2D.Double();
		path.moveTo(points[0][0], points[0][1]);
		for (int i = 1; i < points.length; i++) path.lineTo(points[i][0], points[i][1]);
		if (closed) path.closePath();
		if (closed && shape.style().fill() != 0) {
			g.setColor(new Color(shape.style().fill(), true));
			g.fill(path);
		}
		if (shape.style().stroke() != 0 && shape.style().strokeWidth() > 0) {
			g.setColor(new Color(shape.style().stroke(), true));
			g.setStroke(new BasicStroke(shape.style().strokeWidth()));
			g.draw(path);
		}
	}
}
