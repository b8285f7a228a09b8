/*
 * Keeps an index from core block id to the templates that use it, built from every .json file in
 * the multiblocks directory, and uses it to answer right-clicks. loadAllTemplates rebuilds the
 * index: each file's encoded_data is decoded by the codec, passed through a second transform and
 * parsed into a position-to-state map, and its optional ports object becomes a
 * position-to-port-type map. onBlockRightClick, an instance event handler, looks the clicked block
 * up in the index and, on the server, tests that block's templates with isFormed.
 * MultiBlockReloadListener calls loadAllTemplates after filling the API registry from the same
 * directory.
 */
package com.fensavan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.fensavan.api.MultiBlockTemplate;
import com.fensavan.api.port.IPortType;
import com.fensavan.api.port.PortRegistry;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MultiBlockValidator {

    // コアブロックID -> テンプレート一覧
    private static final Map<ResourceLocation, List<MultiBlockTemplate>> templates = new HashMap<>();

    /**
     * Clearing first means a missing or empty directory leaves no core blocks at all. Only entries
     * directly in the directory whose path ends in .json are read.
     */
    public static synchronized void loadAllTemplates() {
        templates.clear();
        Path dir = FensaVan.getMultiblocksDirectory();
        if (!Files.exists(dir)) return;

        Gson gson = new Gson();

        try (Stream<Path> paths = Files.list(dir)) {
            paths
                    .filter(path -> path.toString().endsWith(".json"))
                    .forEach(path -> {
                        // Each file has its own try, so a failure at any step, such as a missing
                        // core_block key making json.get return null, is logged and that file
                        // skipped while the rest still load.
                        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                            JsonObject json = gson.fromJson(reader, JsonObject.class);

                            String coreBlockName = json.get("core_block").getAsString();
                            String encodedData = json.get("encoded_data").getAsString();

                            // Unlike the API loader, the core block id is not looked up in the
                            // block registry here, so any well-formed id is indexed.
                            ResourceLocation coreLoc = new ResourceLocation(coreBlockName);
                            // These steps run in the reverse order of the ones
                            // PatternEncoder.compilePattern applies when it builds the string.
                            byte[] binaryData = DataObfuscator.CODEC.decode(encodedData);
                            byte[] decryptedData = DataObfuscator.deobfuscate(binaryData);
                            Map<BlockPos, BlockState> blocks = MultiBlockCompiler.parseFromBinary(decryptedData);

                            Map<BlockPos, IPortType> requiredPorts = new HashMap<>();

                            if (json.has("ports")) {
                                JsonObject portsObj = json.getAsJsonObject("ports");
                                // Keys are x,y,z with plain integers and are unturned template
                                // offsets, matched in isFormed against keys of the blocks map. A
                                // key with fewer than three parts or with spaces, such as "0, 0,
                                // 0", throws and the whole file is skipped.
                                for (String key : portsObj.keySet()) {
                                    // キーから座標を復元 ("0,0,0" -> BlockPos)
                                    String[] coords = key.split(",");
                                    BlockPos pos = new BlockPos(
                                            Integer.parseInt(coords[0]),
                                            Integer.parseInt(coords[1]),
                                            Integer.parseInt(coords[2])
                                    );

                                    // 値からIDを取得し、PortRegistryでIPortTypeを復元
                                    ResourceLocation portId = new ResourceLocation(portsObj.get(key).getAsString());
                                    IPortType portType = PortRegistry.get(portId);

                                    // An unknown port id drops only that port: the template still
                                    // loads, and isFormed checks that offset by block like any
                                    // other.
                                    if (portType != null) {
                                        requiredPorts.put(pos, portType);
                                    } else {
                                        System.err.println("[FensaVan] 警告: 未知のポートIDが指定されました - " + portId);
                                    }
                                }
                            }

                            // テンプレートを作成して登録
                            MultiBlockTemplate template = new MultiBlockTemplate(blocks, requiredPorts);
                            // Several files may name the same core block; their templates share
                            // one list, in the order Files.list yields them.
                            templates.computeIfAbsent(coreLoc, k -> new ArrayList<>()).add(template);

                        } catch (Exception e) {
                            System.err.println("マルチブロックファイルの読み込みに失敗: " + path.getFileName());
                            e.printStackTrace();
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The next loadAllTemplates call clears this index, so a template added here lasts only until
     * then.
     */
    public static synchronized void addTemplate(ResourceLocation coreBlockId, MultiBlockTemplate template) {
            templates.computeIfAbsent(coreBlockId, k -> new ArrayList<>()).add(template);
    }

    public static boolean isCoreBlock(ResourceLocation blockLoc) {
        return templates.containsKey(blockLoc);
    }

    @SubscribeEvent
    public void onBlockRightClick(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos clickedPos = event.getPos();
        Player player = event.getEntity();

        // Only the main-hand event is handled, so the event for the other hand on the same click
        // neither repeats the message nor is cancelled. A player for whom m_6144_ is true passes
        // through untouched on both sides.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (player.m_6144_()) return;

        // クライアント側ではコアブロックへのブロック設置を抑止する
        if (level.f_46443_) {
            ItemStack itemstack = player.m_21120_(event.getHand());

            // The event itself is not cancelled here; only item use is denied, and only for a
            // non-empty BlockItem stack aimed at a core block, so other items and blocks behave as
            // usual.
            if (!itemstack.m_41619_() && itemstack.m_41720_() instanceof BlockItem) {
                Block clickedBlock = level.m_8055_(clickedPos).m_60734_();
                ResourceLocation clickedLoc = ForgeRegistries.BLOCKS.getKey(clickedBlock);

                if (clickedLoc != null && isCoreBlock(clickedLoc)) {
                    event.setUseItem(Event.Result.DENY);
                }
            }

            return;
        }

        Block clickedBlock = level.m_8055_(clickedPos).m_60734_();
        ResourceLocation clickedLoc = ForgeRegistries.BLOCKS.getKey(clickedBlock);

        if (clickedLoc == null) return;

        // For a core block the click is consumed whether or not a template is formed, so the
        // block's ordinary right-click use never runs for players who get this far.
        if (templates.containsKey(clickedLoc)) {
            List<MultiBlockTemplate> matchedTemplates = templates.get(clickedLoc);

            // The first formed template ends the loop; every formed template gives the same
            // message and m_5594_ call, so which one matched is not reported.
            for (MultiBlockTemplate template : matchedTemplates) {
                if (template.isFormed(level, clickedPos)) {

                    if (FensaVan.isDisplayValidation()) {
                        player.m_213846_(Component.m_237113_("§a§l【マルチブロック成立！】§r 構造が正常に組み立てられました。"));
                    }

                    level.m_5594_(null, clickedPos, SoundEvents.f_12275_, SoundSource.BLOCKS, 1.0F, 1.0F);

                    // Cancelling with FAIL stops Forge from going on to the block's own use and
                    // the item's use for this click.
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.FAIL);
                    return;
                }
            }

            // Reached only when no template in the list is formed around clickedPos; it cancels
            // the same way but passes m_5594_ a different SoundEvents constant and float
            // arguments.
            if (FensaVan.isDisplayValidation()) {
                player.m_213846_(Component.m_237113_("§c【マルチブロック不成立】§7 コアブロックは合っていますが、周囲の配置が違います。"));
            }
            level.m_5594_(null, clickedPos, SoundEvents.f_11664_, SoundSource.BLOCKS, 0.6F, 0.8F);

            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }

        // 登録されてないブロックなのでなにも行わない
    }

    private static Map<BlockPos, BlockState> decompileFromBinary(byte[] rawData) throws Exception {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rawData));
        HolderLookup.RegistryLookup<Block> lookup = BuiltInRegistries.f_256975_.m_255303_();

        int paletteSize = dis.readShort() & 0xFFFF;
        List<BlockState> palette = new ArrayList<>();

        for (int i = 0; i < paletteSize; i++) {
            String snbt = dis.readUTF();
            CompoundTag tag = TagParser.m_129359_(snbt);
            palette.add(NbtUtils.m_247651_(lookup, tag));
        }

        int blockSize = dis.readInt();
        Map<BlockPos, BlockState> map = new HashMap<>();

        for (int i = 0; i < blockSize; i++) {
            long packed = dis.readLong();
            int paletteId = dis.readShort() & 0xFFFF;

            int x = (int) (packed >> 40);
            int y = (short) (packed >> 24);
            int z = (int) (packed << 40 >> 40);

            map.put(new BlockPos(x, y, z), palette.get(paletteId));
        }
        return map;
    }
}
