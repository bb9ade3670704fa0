package dev.zalvidor.client.render;

import dev.zalvidor.Goon;
import dev.zalvidor.client.module.ModuleManager;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3fc;

/**
 * The engine that draws into the world: it hands every enabled, renderable
 * module a camera and this frame's gizmo collector. The collector is only
 * valid inside the event callback, so camera / collector / module rendering
 * all happen right here.
 */
public final class WorldRender {

    /**
     * Ids of modules that have already logged a draw failure. It is never cleared, so each module
     * logs at most once while the game runs.
     */
    private static final Set<String> FAILED = new HashSet<>();

    private WorldRender() {}

    /** Hooks the renderer. */
    public static void register() {
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null) return;

            Camera camera = mc.gameRenderer.mainCamera();
            float partialTick = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

            // Closing this collection ends the frame's gizmo collection, so every module must draw
            // inside the block.
            try (Gizmos.TemporaryCollection ignored = context.levelRenderer().collectPerFrameRenderThreadGizmos()) {
                for (var module : ModuleManager.all()) {
                    if (!module.isEnabled() || !(module instanceof Renderable renderable)) continue;
                    // Caught per module, so one failing module does not stop the rest from drawing
                    // this frame.
                    try {
                        renderable.renderWorld(mc, camera, partialTick);
                    } catch (RuntimeException e) {
                        // Log each failing module only once
                        if (FAILED.add(module.id())) {
                            Goon.LOGGER.error("{} failed to draw in the world", module.name(), e);
                        }
                    }
                }
            }
        });
    }

    /**
     * The four corners of a camera-facing quad centred on a point.
     *
     * - {@code fromX/toX/fromY/toY} are offsets from the centre, in blocks.
     * - {@code towardCamera} moves the quad that many blocks toward the camera.
     */
    public static Vec3[] billboard(Camera camera, Vec3 centre,
                                   double fromX, double toX, double fromY, double toY, double towardCamera) {
        Vector3fc left = camera.leftVector();
        Vector3fc up = camera.upVector();
        Vector3fc forward = camera.forwardVector();

        // The camera gives a left vector; negate it to get right.
        Vec3 right = new Vec3(-left.x(), -left.y(), -left.z());
        Vec3 upVec = new Vec3(up.x(), up.y(), up.z());

        // Forward points away from the camera, so subtracting it moves the quad toward the viewer.
        Vec3 base = centre.subtract(
                forward.x() * towardCamera, forward.y() * towardCamera, forward.z() * towardCamera);

        // Corners go round the rectangle in order, so consecutive corners share an edge. For
        // example, fromX -0.5 and toX 0.5 give a quad one block wide.
        return new Vec3[] {
                base.add(right.scale(fromX)).add(upVec.scale(fromY)),
                base.add(right.scale(toX)).add(upVec.scale(fromY)),
                base.add(right.scale(toX)).add(upVec.scale(toY)),
                base.add(right.scale(fromX)).add(upVec.scale(toY))
        };
    }

    /** In-world drawing for a module, called once per frame while enabled. */
    public interface Renderable {
        /**
         * Runs inside the frame's gizmo collection. A RuntimeException thrown here is caught and
         * logged once per module.
         */
        void renderWorld(Minecraft mc, Camera camera, float partialTick);
    }
}
