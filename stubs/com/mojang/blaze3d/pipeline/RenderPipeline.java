// Stand-in for Minecraft's RenderPipeline (the host is not available here): a named pipeline, nothing is drawn.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String location) {
}
