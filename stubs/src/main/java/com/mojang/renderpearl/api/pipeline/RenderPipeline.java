// Stand-in for com.mojang.renderpearl.api.pipeline.RenderPipeline: a named holder; the software GUI draws every pipeline alike.
package com.mojang.renderpearl.api.pipeline;

public record RenderPipeline(String name) {}
