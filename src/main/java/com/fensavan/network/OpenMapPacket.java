/*
 * Sends a controller position and its map of linked positions to roles from server to client,
 * where the client opens a map screen for them. encode writes the controller, then the entry
 * count, then each position followed by its role id; decode reads the same fields in the same
 * order into an insertion-ordered map, so the client sees the entries in the order the sender
 * iterated them.
 */
package com.fensavan.network;

import com.fensavan.api.behavior.LinkRole;
import com.fensavan.client.MultiBlockMapScreen;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * サーバー → クライアント: コントローラーの座標とリンク一覧（座標 → ロールID）を送り、
 * マルチブロックマップを開く。
 */
public class OpenMapPacket {
    private final BlockPos controllerPos;
    private final Map<BlockPos, LinkRole> links;

    public OpenMapPacket(BlockPos controllerPos, Map<BlockPos, LinkRole> links) {
        this.controllerPos = controllerPos;
        this.links = links;
    }

    public static void encode(OpenMapPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.controllerPos);
        // The count must come before the entries, because decode loops exactly that many times to
        // read them back.
        buf.m_130130_(msg.links.size());
        for (Map.Entry<BlockPos, LinkRole> entry : msg.links.entrySet()) {
            buf.m_130064_(entry.getKey());
            buf.m_130070_(entry.getValue().getId());
        }
    }

    public static OpenMapPacket decode(FriendlyByteBuf buf) {
        BlockPos controllerPos = buf.m_130135_();
        int count = buf.m_130242_();
        Map<BlockPos, LinkRole> links = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            BlockPos pos = buf.m_130135_();
            // byId can return null for a role id this side does not know; the next line puts INPUT
            // in its place.
            LinkRole role = LinkRole.byId(buf.m_130277_());
            // 未知のロールIDは INPUT として扱う（コントローラーの読み込みと同じ）
            links.put(pos, role != null ? role : LinkRole.INPUT);
        }
        return new OpenMapPacket(controllerPos, links);
    }

    public static void handle(OpenMapPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The screen is opened from enqueueWork, which runs it on the client's main thread instead
        // of the network thread; the packet is marked handled right after queueing.
        ctx.get().enqueueWork(() ->
            Minecraft.m_91087_().m_91152_(new MultiBlockMapScreen(msg.controllerPos, msg.links)));
        ctx.get().setPacketHandled(true);
    }
}
