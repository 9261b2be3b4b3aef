// Stand-in for Minecraft's LevelRenderState (the host is not available here): what a frame of the level holds.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
