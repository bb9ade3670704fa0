// Stand-in for com.mojang.blaze3d.platform.Window: only the members this project calls.
package com.mojang.blaze3d.platform;

public class Window {
}
