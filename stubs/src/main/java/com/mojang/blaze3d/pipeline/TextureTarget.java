// Stand-in for com.mojang.blaze3d.pipeline.TextureTarget: only the members this project calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget {
}
