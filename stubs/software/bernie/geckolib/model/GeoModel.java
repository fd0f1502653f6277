// Stand-in for GeckoLib 4 (not the real class): only the members this mod calls.
package software.bernie.geckolib.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Names an animatable's geometry, texture and animation files. Stand-in: the geo JSON under
 * assets/<ns>/<path> on the classpath is baked into bones and cubes (pivots and rotations ignored);
 * animation files are read for their animation names only.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Logger LOGGER = LoggerFactory.getLogger("geckolib");
    private static final Map<ResourceLocation, BakedGeoModel> BAKED = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Set<String>> ANIMATIONS = new ConcurrentHashMap<>();
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return BAKED.computeIfAbsent(location, GeoModel::bake);
    }

    /** Runs every controller of this instance for one frame; an animation the file lacks stops nothing but is logged once. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState, float partialTick) {
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(animationState);
            RawAnimation current = controller.getCurrentRawAnimation();
            if (!controller.isPlaying() || current == null) continue;
            ResourceLocation file = getAnimationResource(animatable);
            Set<String> names = ANIMATIONS.computeIfAbsent(file, GeoModel::animationNames);
            for (RawAnimation.Stage stage : current.getAnimationStages()) {
                net.minecraft.client.DrawRecord.count("anim:" + stage.animationName()); // what the model is seen doing
                if (!names.contains(stage.animationName()) && REPORTED.add(file + "#" + stage.animationName())) {
                    LOGGER.error("Unable to find animation: {} in {}", stage.animationName(), file);
                }
            }
        }
    }

    private static JsonObject readJson(ResourceLocation location, String what) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Unable to find " + what + " file: " + location);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Unable to read " + what + " file: " + location, e);
        }
    }

    private static BakedGeoModel bake(ResourceLocation location) {
        JsonObject root = readJson(location, "model");
        JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
        if (geometries == null || geometries.isEmpty()) throw new IllegalStateException("No geometry in model " + location);
        JsonArray bonesJson = geometries.get(0).getAsJsonObject().getAsJsonArray("bones");
        Map<String, JsonObject> byName = new LinkedHashMap<>();
        if (bonesJson != null) {
            for (JsonElement element : bonesJson) {
                JsonObject bone = element.getAsJsonObject();
                byName.put(bone.get("name").getAsString(), bone);
            }
        }
        Map<String, GeoBone> built = new HashMap<>();
        List<GeoBone> top = new ArrayList<>();
        for (String name : byName.keySet()) {
            GeoBone bone = build(name, byName, built);
            if (bone.getParent() == null) top.add(bone);
        }
        return new BakedGeoModel(top);
    }

    private static GeoBone build(String name, Map<String, JsonObject> byName, Map<String, GeoBone> built) {
        GeoBone existing = built.get(name);
        if (existing != null) return existing;
        JsonObject json = byName.get(name);
        GeoBone parent = null;
        if (json.has("parent") && byName.containsKey(json.get("parent").getAsString())) {
            parent = build(json.get("parent").getAsString(), byName, built);
        }
        GeoBone bone = new GeoBone(parent, name);
        built.put(name, bone);
        if (parent != null) parent.getChildBones().add(bone);
        JsonArray cubes = json.getAsJsonArray("cubes");
        if (cubes != null) {
            for (JsonElement cube : cubes) {
                JsonObject c = cube.getAsJsonObject();
                bone.getCubes().add(new GeoBone.Cube(vec(c.getAsJsonArray("origin")), vec(c.getAsJsonArray("size"))));
            }
        }
        return bone;
    }

    private static float[] vec(JsonArray array) {
        float[] out = new float[3];
        for (int i = 0; array != null && i < 3 && i < array.size(); i++) out[i] = array.get(i).getAsFloat();
        return out;
    }

    private static Set<String> animationNames(ResourceLocation location) {
        JsonObject animations = readJson(location, "animation").getAsJsonObject("animations");
        return animations == null ? Set.of() : new HashSet<>(animations.keySet());
    }
}
