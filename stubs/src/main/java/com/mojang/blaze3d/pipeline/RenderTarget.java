// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget: only the members this project calls.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
}
