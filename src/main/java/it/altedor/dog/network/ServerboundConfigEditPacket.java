package it.altedor.dog.network;

import it.altedor.dog.Dog;
import it.altedor.dog.DogConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: un player con permessi OP chiede di cambiare un valore della
 * common-config, indicato dal path dotted del campo.
 *
 * <p>Il valore viene convertito nel tipo del campo e validato contro lo spec sul
 * server. Ogni edit accettato viene salvato e trasmesso a tutti i client con un
 * {@link ClientboundConfigSyncPacket}.
 */
public record ServerboundConfigEditPacket(String path, Object value) implements CustomPacketPayload {

    /** Livello di permesso (OP) richiesto per modificare la config. */
    private static final int REQUIRED_PERMISSION_LEVEL = 2;

    /**
     * The channel id dog:config_edit must match on both sides.
     */
    public static final Type<ServerboundConfigEditPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dog", "config_edit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundConfigEditPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        buf.writeUtf(packet.path());
                        ConfigWire.write(buf, packet.value());
                    },
                    buf -> new ServerboundConfigEditPacket(buf.readUtf(256), ConfigWire.read(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ServerboundConfigEditPacket packet, IPayloadContext context) {
        // The work runs on the main server thread, where reading and writing the config is done.
        context.enqueueWork(() -> {
            Player sender = context.player();
            // Any sender that is not a ServerPlayer is treated like an unauthorized one, but
            // without a log entry or a reply.
            ServerPlayer player = sender instanceof ServerPlayer sp ? sp : null;
            // The permission is re-checked on the server for every packet, whatever the client did
            // before sending.
            if (player == null || !player.hasPermissions(REQUIRED_PERMISSION_LEVEL)) {
                if (player != null) {
                    Dog.LOGGER.warn("[DoG] {} tried to change config '{}' without permission",
                            player.getGameProfile().getName(), packet.path());
                    player.sendSystemMessage(Component.translatable("dog.config.edit.denied")
                            .withStyle(ChatFormatting.RED));
                }
                return;
            }

            // path sconosciuto nella common-config: ignora.
            var target = DogConfig.commonValue(packet.path());
            // Unknown paths are dropped silently, with no reply to the sender.
            if (target == null) {
                return;
            }

            // tipo incompatibile con il campo: ignora.
            Object coerced = ConfigWire.coerce(target.get(), packet.value());
            // A value of the wrong type is also dropped silently, unlike a spec failure, which
            // replies below.
            if (coerced == null) {
                return;
            }
            // valida contro lo spec (range, valori ammessi) prima del set.
            var rawSpec = DogConfig.COMMON_SPEC.getSpec().get(target.getPath());
            if (!(rawSpec instanceof ModConfigSpec.ValueSpec spec) || !spec.test(coerced)) {
                player.sendSystemMessage(Component.translatable("dog.config.edit.rejected",
                        packet.path()).withStyle(ChatFormatting.RED));
                return;
            }
            // The raw cast is needed because the target's value type is only known at runtime.
            // coerce has already matched it to the current value's type.
            @SuppressWarnings({"unchecked", "rawtypes"})
            var autoritativa = (ModConfigSpec.ConfigValue) target;
            autoritativa.set(coerced);

            // salva su disco e trasmetti la nuova config a tutti i client.
            DogConfig.COMMON_SPEC.save();
            Dog.LOGGER.info("[DoG] {} set config '{}' to {}",
                    player.getGameProfile().getName(), packet.path(), coerced);
            player.sendSystemMessage(Component.translatable(
                    "dog.config.edit.applied", packet.path()).withStyle(ChatFormatting.GREEN));
            // Every client receives the full config dump, not just the field that changed.
            DogNetwork.sendToAll(player.server,
                    new ClientboundConfigSyncPacket(DogConfig.dumpCommon()));
        });
    }
}
