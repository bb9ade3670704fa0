package dev.zalvidor.client.modules.visual;

import dev.zalvidor.client.GoonKeys;
import dev.zalvidor.client.module.Category;
import dev.zalvidor.client.module.Module;
import dev.zalvidor.client.module.setting.BooleanSetting;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

/**
 * Hold Left Alt (toggle option: press for on/off) to orbit the camera freely while your body
 * and movement stay as they are. Optionally switches to third person.
 */
public class Freelook extends Module {

    private static Freelook instance;

    private final BooleanSetting thirdPerson =
            add(new BooleanSetting("third_person", "Switch to third person", true));

    private final BooleanSetting toggleMode =
            add(new BooleanSetting("toggle", "Toggle instead of hold", false));

    private boolean active;
    private boolean keyWasDown;
    private float yaw;
    private float pitch;
    private CameraType previousCamera;

    public Freelook() {
        super("freelook", "Freelook", "Hold Left Alt to orbit the camera around you", Category.VISUAL, true);
        instance = this;
    }

    @Override
    public void onTick(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        // The key is ignored while a screen is open, so typing in chat does not start freelook.
        boolean down = GoonKeys.FREELOOK.isDown() && mc.gui.screen() == null;
        if (toggleMode.isOn()) {
            // Toggle mode flips only on the press edge, compared with keyWasDown from the previous
            // tick, so holding the key does not flip it every tick.
            if (down && !keyWasDown) {
                if (active) {
                    stop(mc);
                } else {
                    start(mc);
                }
            }
        } else if (down && !active) {
            start(mc);
        } else if (!down && active) {
            stop(mc);
        }
        keyWasDown = down;
    }

    @Override
    protected void onDisable() {
        if (active) {
            stop(Minecraft.getInstance());
        }
    }

    private void start(Minecraft mc) {
        // Start facing the way you look, so there is no view jump.
        yaw = mc.player.getYRot();
        pitch = mc.player.getXRot();
        // Remembered so that stop restores whichever view was active before, including a
        // third-person one.
        previousCamera = mc.options.getCameraType();
        if (thirdPerson.isOn() && previousCamera.isFirstPerson()) {
            mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        active = true;
    }

    private void stop(Minecraft mc) {
        active = false;
        // This is null only if stop runs before any start.
        if (previousCamera != null) {
            mc.options.setCameraType(previousCamera);
        }
    }

    /** True while freelook is active. */
    public static boolean isActive() {
        return instance != null && instance.active;
    }

    public static float yaw() {
        return instance.yaw;
    }

    public static float pitch() {
        return instance.pitch;
    }

    /** Mouse movement while active: turn the camera instead of the player. */
    public static void turn(double dx, double dy) {
        instance.yaw += (float) dx * 0.15f;
        // Turns 0.15 degrees per mouse unit, so a move of 100 turns 15 degrees. Pitch stays
        // between straight up and straight down.
        instance.pitch = Mth.clamp(instance.pitch + (float) dy * 0.15f, -90f, 90f);
    }
}
