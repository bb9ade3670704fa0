// Stand-in for com.mojang.blaze3d.Blaze3D: only the members this project calls.
package com.mojang.blaze3d;

public class Blaze3D {
}
