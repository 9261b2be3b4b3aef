/*
 * Loads binary quad meshes from the classpath once per name and submits one group of quads at a
 * time through up to four render types. A file holds a version int and three-float centres for
 * groups 1 to 4. After that, each pass has a quad count followed by its quads, each being a group
 * int, a normal, and four vertices of position and UV. load buckets the quads by group so
 * submitGroup can pass one group's array for each pass straight to submitPass. A model that failed
 * to load is cached with every array empty, so it draws nothing and is not read again.
 */
package dev.ixleto.cyberware.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ixleto.cyberware.Cyberware;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Запечённая модель из {@code assets/cyberware/<имя>/mesh.bin}: квады, разложенные
 * по проходам рендера и группам, плюс центры групп. Загруженные модели кэшируются
 * по имени; при ошибке чтения модель остаётся пустой.
 */
public record BakedMesh(float[][][] quads, float[][] centers) {
    /**
     * Group ids read from the file index arrays of this size, so they have to lie in 0 to 7.
     */
    public static final int GROUPS = 8;

    private static final int PASSES = 4;
    /**
     * Slot 0 holds the group id and slots 1 to 3 the normal; vertex v starts at offset 4 + v × 5,
     * giving 24 floats per quad.
     */
    private static final int STRIDE = 4 + 5 * 4; // группа, нормаль + 4 вершины × (x,y,z,u,v)
    /**
     * Keyed by mesh name; get relies on computeIfAbsent to load each name only once.
     */
    private static final Map<String, BakedMesh> CACHE = new HashMap<>();

    public static BakedMesh get(String name) {
        return CACHE.computeIfAbsent(name, BakedMesh::load);
    }

    private static BakedMesh load(String name) {
        float[][][] quads = new float[PASSES][GROUPS][];
        float[][] centers = new float[GROUPS][3];
        try (InputStream raw = BakedMesh.class.getResourceAsStream("/assets/cyberware/" + name + "/mesh.bin");
                DataInputStream in = new DataInputStream(raw)) {
            int passes = in.readInt() >= 3 ? PASSES : 3; // версия ≥ 3: 4 прохода, иначе 3
            // Only groups 1 to 4 get centres from the file; the centres of groups 0 and 5 to 7
            // stay zero.
            for (int g = 1; g <= 4; g++) {
                for (int k = 0; k < 3; k++) {
                    centers[g][k] = in.readFloat();
                }
            }
            for (int p = 0; p < PASSES; p++) {
                // Older files end after three passes, so the fourth pass reads no count and gets
                // an empty array for every group.
                int count = p < passes ? in.readInt() : 0;
                // The first sweep keeps the quads in file order in one flat array and counts them
                // per group; the group id is stored as a float in slot 0 so bucketing can read it
                // back.
                float[] all = new float[count * STRIDE];
                int[] perGroup = new int[GROUPS];
                for (int q = 0; q < count; q++) {
                    int group = in.readInt();
                    all[q * STRIDE] = group;
                    perGroup[group]++;
                    for (int i = 1; i < STRIDE; i++) {
                        all[q * STRIDE + i] = in.readFloat();
                    }
                }
                int[] fill = new int[GROUPS];
                for (int g = 0; g < GROUPS; g++) {
                    // Exact-size array per group: for example, 3 quads of group 2 give 72 floats.
                    quads[p][g] = new float[perGroup[g] * STRIDE];
                }
                for (int q = 0; q < count; q++) {
                    int g = (int) all[q * STRIDE];
                    // Copying the whole stride, group slot included, keeps the layout submitPass
                    // indexes; fill[g] is the next free offset in group g's array.
                    System.arraycopy(all, q * STRIDE, quads[p][g], fill[g], STRIDE);
                    fill[g] += STRIDE;
                }
            }
        } catch (IOException | NullPointerException e) {
            Cyberware.LOGGER.error("Модель {}: не удалось прочитать mesh.bin", name, e);
            // Every array is replaced, including those filled before the failure, so the model
            // ends up fully empty rather than half loaded.
            for (int p = 0; p < PASSES; p++) {
                for (int g = 0; g < GROUPS; g++) {
                    quads[p][g] = new float[0];
                }
            }
        }
        return new BakedMesh(quads, centers);
    }

    /** Группа в четырёх проходах: cutout, полупрозрачный, светящийся
     *  (полная яркость), cutout с отсечением задних граней. */
    public void submitGroup(SubmitNodeCollector collector, PoseStack poseStack,
            Identifier texture, Identifier glow, int group, int light) {
        submitPass(collector, poseStack, RenderTypes.entityCutout(texture), quads[0][group], light);
        submitPass(collector, poseStack, RenderTypes.entityTranslucent(texture), quads[1][group], light);
        // The glow pass uses the glow texture and a fixed packed light value instead of the light
        // argument.
        submitPass(collector, poseStack, RenderTypes.eyes(glow), quads[2][group], 15728880);
        submitPass(collector, poseStack, RenderTypes.entityCutoutCull(texture), quads[3][group], light);
    }

    /** Выводит квады одного прохода; пустой набор пропускается. */
    private static void submitPass(SubmitNodeCollector collector, PoseStack poseStack, RenderType type,
            float[] data, int light) {
        if (data.length == 0) {
            return;
        }
        collector.submitCustomGeometry(poseStack, type, (pose, buffer) -> {
            // Each quad emits its four vertices in stored order, all sharing the quad's normal.
            for (int q = 0; q < data.length; q += STRIDE) {
                float nx = data[q + 1];
                float ny = data[q + 2];
                float nz = data[q + 3];
                for (int v = 0; v < 4; v++) {
                    int o = q + 4 + v * 5;
                    buffer.addVertex(pose, data[o], data[o + 1], data[o + 2])
                            .setColor(-1)
                            .setUv(data[o + 3], data[o + 4])
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, nx, ny, nz);
                }
            }
        });
    }
}
