/*
 * Draws every vehicle entity from a shared baked model looked up by the spec's model id.
 * extractRenderState copies interpolated motion and lamp flags from the entity into a State
 * snapshot once per frame. submit then reads only that snapshot and the BakedMesh, drawing each
 * group under its own pose, with light groups skipped while off. Hull and lamp groups take body
 * roll and pitch, while wheels rotate about their measured centres for steering and spin. While
 * the lights are on, translucent beam and ground-pool cards are added, and the culling box is
 * widened to cover them.
 */
package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.ixleto.cyberware.Cyberware;
import dev.ixleto.cyberware.entity.vehicle.Vehicle;
import dev.ixleto.cyberware.entity.vehicle.VehicleSpec;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One renderer for every vehicle: the spec supplies the model id (baked to a layout mesh by
 * {@link BakedMesh}) and body measurements; wheel groups are posed around the measured wheel
 * centres so tires follow steering and spin. Headlight beams are cheap additive card geometry.
 */
public class VehicleRenderer<T extends Vehicle> extends EntityRenderer<T, VehicleRenderer.State> {
    /** Scale applied to the entity's visual steer angle (degrees) when yawing the front wheels. */
    private static final float VISUAL_STEER = 1.0f;
    private static final int GROUPS = BakedMesh.GROUPS; // 0 hull, 1-4 wheels FL FR RL RR, 5 headlights, 6 taillights, 7 reverse
    private static final Identifier BEAM = Cyberware.id("textures/entity/headlight_beam.png");
    private static final Identifier POOL = Cyberware.id("textures/entity/headlight_pool.png");
    private static final float BEAM_LENGTH = 11.0f;
    private static final float BEAM_NEAR = 0.22f; // half-width at the lamp
    private static final float BEAM_FAR = 2.4f; // half-width at BEAM_LENGTH
    private static final float BEAM_DROP = 0.55f; // downward tilt toward the road

    private final VehicleSpec spec;
    private final Identifier texture;
    private final Identifier glow;

    public VehicleRenderer(EntityRendererProvider.Context context, VehicleSpec spec) {
        super(context);
        this.spec = spec;
        // Both textures come from the model id, so a model named m uses textures/entity/m.png and
        // textures/entity/m_glow.png.
        this.texture = Cyberware.id("textures/entity/" + spec.model + ".png");
        this.glow = Cyberware.id("textures/entity/" + spec.model + "_glow.png");
        this.shadowRadius = spec.width * 0.8f;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(T entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Each value below is interpolated between the previous tick and the current one, so
        // motion stays smooth between ticks.
        state.yaw = entity.getYRot(partialTicks);
        state.travel = Mth.lerp(partialTicks, entity.wheelTravelO, entity.wheelTravel);
        state.steer = Mth.lerp(partialTicks, entity.visualSteerO, entity.visualSteer) * VISUAL_STEER;
        state.roll = Mth.lerp(partialTicks, entity.rollO, entity.roll);
        state.pitch = Mth.lerp(partialTicks, entity.pitchO, entity.pitch);
        state.stepOffset = Mth.lerp(partialTicks, entity.stepOffsetO, entity.stepOffset);
        // The flash blinks in four-tick blocks: flashTicks 4 to 7 gives a quotient of 1 (odd,
        // lit), 8 to 11 gives 2 (even, dark), and 0 is always dark.
        boolean flash = entity.flashTicks > 0 && (entity.flashTicks / 4) % 2 == 1;
        state.lights = entity.lightsOn();
        state.headlightGlow = state.lights || flash; // flashing lights the headlights too
        state.brake = entity.braking || flash;
        state.reverse = entity.reversing;
    }

    @Override
    protected AABB getBoundingBoxForCulling(T entity) {
        // Headlight cards reach ~BEAM_LENGTH ahead of the nose, well past the usual margin; wrong
        // culling makes the entity pop from the frustum when its origin turns away from the view.
        double reach = spec.length / 2.0 - spec.width / 2.0 + 0.5 + (entity.lightsOn() ? BEAM_LENGTH : 0.0);
        return entity.getBoundingBox().inflate(reach, 0.4, reach);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        BakedMesh m = BakedMesh.get(spec.model);
        poseStack.pushPose();
        // The step offset is applied before the yaw, so it always lifts the model straight up in
        // world space.
        poseStack.translate(0.0f, state.stepOffset, 0.0f);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - state.yaw));
        int light = state.lightCoords;
        for (int g = 0; g < GROUPS; g++) {
            // && binds tighter than ||, so each light group is skipped only when its own flag is
            // off; groups 0 to 4 are never skipped.
            if (g == 5 && !state.headlightGlow || g == 6 && !state.brake || g == 7 && !state.reverse) continue;
            poseStack.pushPose();
            // Hull and light groups share the body's roll and pitch so the lamps stay attached to
            // it; wheels skip this and stay level on their axles.
            if (g == 0 || g >= 5) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(state.roll)); // body roll and pitch
                poseStack.mulPose(Axis.XP.rotationDegrees(state.pitch));
            } else {
                float[] c = m.centers()[g];
                float radius = g <= 2 ? spec.frontWheelRadius : spec.rearWheelRadius;
                // Translating to the wheel centre, rotating, and translating back makes steering
                // and spin pivot about that centre instead of the model origin.
                poseStack.translate(c[0], c[1], c[2]);
                if (g <= 2) poseStack.mulPose(Axis.YP.rotationDegrees(state.steer));
                // Spin in radians is distance rolled divided by radius; 1.0 block of travel on a
                // 0.35 radius wheel turns it about 2.86 radians.
                poseStack.mulPose(Axis.XP.rotation(-state.travel / radius));
                poseStack.translate(-c[0], -c[1], -c[2]);
            }
            m.submitGroup(collector, poseStack, texture, glow, g, light);
            // Beams are emitted inside the hull's push, so they inherit its roll and pitch before
            // that pose is popped.
            if (g == 0 && state.lights) submitBeams(collector, poseStack);
            poseStack.popPose();
        }
        poseStack.popPose();
        // The base call runs only after the outer pop, so it sees the pose stack unchanged by this
        // renderer.
        super.submit(state, poseStack, collector, camera);
    }

    private void submitBeams(SubmitNodeCollector collector, PoseStack poseStack) {
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucentEmissive(BEAM, false),
                (pose, buffer) -> {
                    for (Vec3 lamp : spec.headlights) {
                        // x and z are negated, so spec lamp offsets use the opposite horizontal
                        // signs from this pose frame; every beam then runs toward negative z.
                        float x = (float) -lamp.x, y = (float) lamp.y, z = (float) -lamp.z;
                        float zf = z - BEAM_LENGTH;
                        float yf = y - BEAM_DROP;
                        // The beam is a tapered box: half-size 0.22 by 0.11 at the lamp, widening
                        // to 2.4 by 0.84 at the far end, whose centre sits 0.55 lower.
                        float n = BEAM_NEAR, f = BEAM_FAR, nh = n * 0.5f, fh = f * 0.35f;
                        // top + bottom
                        beamQuad(buffer, pose, x - n, y + nh, z, x + n, y + nh, z, x + f, yf + fh, zf, x - f, yf + fh, zf);
                        // Only the four sides are emitted, and the two ends stay open.
                        beamQuad(buffer, pose, x - n, y - nh, z, x + n, y - nh, z, x + f, yf - fh, zf, x - f, yf - fh, zf);
                        // left + right
                        beamQuad(buffer, pose, x - n, y - nh, z, x - n, y + nh, z, x - f, yf + fh, zf, x - f, yf - fh, zf);
                        beamQuad(buffer, pose, x + n, y - nh, z, x + n, y + nh, z, x + f, yf + fh, zf, x + f, yf - fh, zf);
                    }
                });
        collector.submitCustomGeometry(
                poseStack,
                RenderTypes.entityTranslucentEmissive(POOL, false),
                (pose, buffer) -> {
                    // Pool quad just ahead of the bumper plane, wide enough for both beams.
                    float zn = -spec.length / 2.0f, zf = zn - BEAM_LENGTH + 1.0f;
                    float w = 3.3000002f;
                    // The pool lies 0.03 above the entity's origin plane, with a half-width of w.
                    float y = 0.03f;
                    vertex(buffer, pose, -w, y, zn, 0.0f, 0.0f);
                    vertex(buffer, pose, w, y, zn, 1.0f, 0.0f);
                    vertex(buffer, pose, w, y, zf, 1.0f, 1.0f);
                    vertex(buffer, pose, -w, y, zf, 0.0f, 1.0f);
                });
    }

    private static void beamQuad(VertexConsumer buffer, PoseStack.Pose pose,
                                 float x0, float y0, float z0, float x1, float y1, float z1,
                                 float x2, float y2, float z2, float x3, float y3, float z3) {
        // U runs across the quad and V runs along it, from 0 at the first edge to 1 at the far
        // edge.
        vertex(buffer, pose, x0, y0, z0, 0.0f, 0.0f);
        vertex(buffer, pose, x1, y1, z1, 1.0f, 0.0f);
        vertex(buffer, pose, x2, y2, z2, 1.0f, 1.0f);
        vertex(buffer, pose, x3, y3, z3, 0.0f, 1.0f);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z, float u, float v) {
        // Every card vertex is opaque white at full brightness with a fixed upward normal, so its
        // look comes only from the texture and ignores world light.
        buffer.addVertex(pose, x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }

    /**
     * A per-frame snapshot filled by extractRenderState, so submit never reads the entity
     * directly.
     */
    public static class State extends EntityRenderState {
        float yaw;
        float travel;
        float steer;
        float roll;
        float pitch;
        float stepOffset;
        boolean lights;
        boolean headlightGlow;
        boolean brake;
        boolean reverse;
    }
}
