// Stand-in for com.mojang.blaze3d.platform.InputConstants: only the members this project calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
