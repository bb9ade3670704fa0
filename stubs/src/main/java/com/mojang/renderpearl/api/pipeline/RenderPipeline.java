// Stand-in for com.mojang.renderpearl.api.pipeline.RenderPipeline: only the members this project calls.
package com.mojang.renderpearl.api.pipeline;

public class RenderPipeline {
}
