// Stand-in for Minecraft 1.21.1 + NeoForge 21.1 (not the real class): one frame = viewport events, level stages, entities, HUD, screen; all recorded, no OpenGL.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;

/**
 * Records one frame and issues no OpenGL calls. Fixed defaults feed the ViewportEvents, and only
 * entities are drawn between the level stage events. Then come the boss bars, the HUD layers and
 * the screen, each part reported to the section listener.
 */
public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    /** 12 chunks. */
    private static final float VIEW_DISTANCE = 192.0F;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final MultiBufferSource.BufferSource renderBuffers = new MultiBufferSource.BufferSource();
    private Consumer<String> sectionListener = section -> {};
    private String lastViewport = "";
    private int renderTick;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Stand-in: called after each part of a frame with its name ("viewport", "stage:after_sky", "entities",
     * "gui:dog:boss_radar", "screen", ...), so the host can print and reset {@code DrawRecord} per part.
     */
    public void setSectionListener(Consumer<String> listener) {
        this.sectionListener = listener;
    }

    /** Stand-in: the camera angles, fov and fog the last frame's ViewportEvents settled on. */
    public String lastViewport() {
        return lastViewport;
    }

    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        if (minecraft.level == null) {
            renderGui(deltaTracker);
            return;
        }
        minecraft.level.run(() -> {
            if (renderLevel) renderLevel(deltaTracker);
            renderGui(deltaTracker);
        });
    }

    public void renderLevel(DeltaTracker deltaTracker) {
        if (minecraft.level == null) {
            return;
        }
        renderTick++;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        if (minecraft.player != null) {
            mainCamera.setup(minecraft.player, partialTick);
        }
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
        // FOV starts at a fixed 70 and fog color at fixed values, where Minecraft takes the
        // player's fov option and the level's sky and biome colors.
        var fov = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(mainCamera, partialTick, 70.0));
        var fogColor = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(mainCamera, partialTick, 0.75F, 0.85F, 1.0F));
        var fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(FogType.NONE, mainCamera, partialTick,
                VIEW_DISTANCE - Mth.clamp(VIEW_DISTANCE / 10.0F, 4.0F, 64.0F), VIEW_DISTANCE));
        lastViewport = String.format(Locale.ROOT,
                "yaw=%.2f pitch=%.2f roll=%.2f fov=%.1f fogColor=%.2f,%.2f,%.2f fog=%s%.1f..%.1f",
                angles.getYaw(), angles.getPitch(), angles.getRoll(), fov.getFOV(),
                fogColor.getRed(), fogColor.getGreen(), fogColor.getBlue(),
                fog.isCanceled() ? "" : "(default) ", fog.getNearPlaneDistance(), fog.getFarPlaneDistance());
        sectionListener.accept("viewport");

        Matrix4f modelView = new Matrix4f()
                .rotateZ((float) Math.toRadians(angles.getRoll()))
                .rotateX((float) Math.toRadians(angles.getPitch()))
                .rotateY((float) Math.toRadians(angles.getYaw() + 180.0F));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov.getFOV()),
                (float) minecraft.getWindow().getWidth() / minecraft.getWindow().getHeight(), 0.05F, VIEW_DISTANCE * 4.0F);
        double camX = mainCamera.getPosition().x;
        double camY = mainCamera.getPosition().y;
        double camZ = mainCamera.getPosition().z;
        Frustum frustum = new Frustum(VIEW_DISTANCE);
        frustum.prepare(camX, camY, camZ);
        PoseStack poseStack = new PoseStack();
        poseStack.mulPose(modelView);

        stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, modelView, projection, deltaTracker, frustum);

        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        dispatcher.camera = mainCamera;
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            boolean self = minecraft.player != null && (entity == minecraft.player || entity == minecraft.player.source());
            if (self || !dispatcher.shouldRender(entity, frustum, camX, camY, camZ)) {
                // The player's own body is skipped even in third person, unlike Minecraft, which
                // draws it when the camera is detached.
                continue; // first person: the player's own body is not drawn
            }
            double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
            double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
            double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
            float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
            dispatcher.render(entity, x - camX, y - camY, z - camZ, yaw, partialTick, poseStack, renderBuffers,
                    0xF000F0);
        }
        renderBuffers.endBatch();
        sectionListener.accept("entities");

        // Only these stages are posted and no sky or blocks are drawn, while NeoForge also posts
        // stages such as AFTER_SOLID_BLOCKS and AFTER_BLOCK_ENTITIES.
        stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, modelView, projection, deltaTracker, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, modelView, projection, deltaTracker, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, modelView, projection, deltaTracker, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, modelView, projection, deltaTracker, frustum);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, modelView, projection, deltaTracker, frustum);
    }

    private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f modelView, Matrix4f projection,
            DeltaTracker deltaTracker, Frustum frustum) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, modelView, projection, renderTick,
                deltaTracker, mainCamera, frustum));
        renderBuffers.endBatch();
        sectionListener.accept("stage:" + stage);
    }

    /** Stand-in name: the HUD (when a level is loaded), layer by layer, then the open screen. */
    public void renderGui(DeltaTracker deltaTracker) {
        GuiGraphics graphics = new GuiGraphics(minecraft, renderBuffers);
        if (minecraft.level != null) {
            if (!minecraft.options.hideGui) {
                minecraft.gui.getBossOverlay().render(graphics);
                graphics.flush();
                sectionListener.accept("gui:boss_bars");
            }
            for (var layer : minecraft.gui.layers().entrySet()) {
                renderLayer(graphics, layer.getValue(), deltaTracker);
                sectionListener.accept("gui:" + layer.getKey());
            }
        }
        if (minecraft.screen != null) {
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            minecraft.screen.render(graphics, 0, 0, partialTick);
            // The mouse is always at 0,0 and only Render.Post is posted, where NeoForge first
            // posts a cancellable Render.Pre.
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.screen, graphics, 0, 0, partialTick));
            graphics.flush();
            sectionListener.accept("screen");
        }
    }

    private static void renderLayer(GuiGraphics graphics, LayeredDraw.Layer layer, DeltaTracker deltaTracker) {
        graphics.pose().pushPose();
        layer.render(graphics, deltaTracker);
        graphics.pose().popPose();
        graphics.flush();
    }
}
