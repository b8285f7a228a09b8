/*
 * Hooks into data reloads to rebuild both multiblock indexes from the JSON files in the
 * multiblocks directory. onAddReloadListeners adds a new listener on each AddReloadListenerEvent;
 * when a reload runs, m_5540_ waits on the barrier and then calls loadMultiblocksFromDisk. That
 * method empties the MultiBlockAPI registry, registers one template per readable file under an id
 * built from the file name, and on each of its three return paths calls
 * MultiBlockValidator.loadAllTemplates, which reads the same files again into its core-block
 * index.
 */
package com.fensavan.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fensavan.DataObfuscator;
import com.fensavan.MultiBlockCompiler;
import com.fensavan.FensaVan;
import com.fensavan.MultiBlockValidator;
import com.fensavan.api.port.IPortType;
import com.fensavan.api.port.PortRegistry;

import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = FensaVan.MODID)
public class MultiBlockReloadListener implements PreparableReloadListener {
    private static final Gson GSON = new Gson();
    
    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new MultiBlockReloadListener());
    }
    
    @Override
    public CompletableFuture<Void> m_5540_(
            PreparableReloadListener.PreparationBarrier barrier,
            ResourceManager manager,
            ProfilerFiller prepProfiler,
            ProfilerFiller reloadProfiler,
            Executor bgExecutor,
            Executor gameExecutor
    ) {
        // The background stage does nothing; all file reading and registration happens after the
        // barrier, on gameExecutor rather than bgExecutor.
        return CompletableFuture.runAsync(() -> {}, bgExecutor)
            .thenCompose(barrier::m_6769_)
            .thenAcceptAsync(v -> loadMultiblocksFromDisk(), gameExecutor);
    }
    
    @Override
    public String m_7812_() {
        return "fensavan:multiblock_loader";
    }

    public static void loadMultiblocksFromDisk() {
        // A reload therefore also drops templates and specs that other code registered through
        // MultiBlockAPI, not only those from files.
        MultiBlockAPI.getInstance().clearRegistry();
        File dir = FensaVan.getMultiblocksDirectory().toFile();
        // With no directory, the API registry stays empty and the validator index, read from the
        // same missing directory, is emptied too.
        if (!dir.exists() || !dir.isDirectory()) {
            MultiBlockValidator.loadAllTemplates();
            return;
        }
        
        // The filter checks only the name, so a subfolder named x.json gets through; FileReader
        // then fails and the catch skips it.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        // listFiles returns null on an I/O error. Nothing is loaded then, the registry stays
        // empty, and the validator's index is rebuilt to match.
        if (files == null) { MultiBlockValidator.loadAllTemplates(); return; }
        
        for (File file : files) {
            try (FileReader reader = new FileReader(file)) {
                JsonElement jsonElement = JsonParser.parseReader(reader);
                // A file whose top level is not a JSON object is skipped with no log line, unlike
                // other failures.
                if (!jsonElement.isJsonObject()) continue;
                
                JsonObject json = jsonElement.getAsJsonObject();
                // The id comes from the file name, e.g. "tank.json" becomes fensavan:tank.
                // A name with characters not allowed in a resource path, such as upper-case
                // letters, throws and skips the file.
                String fileName = file.getName().replace(".json", "");
                ResourceLocation id = new ResourceLocation(FensaVan.MODID, fileName);
                
                String coreBlockName = json.get("core_block").getAsString();
                // An unknown core block fails the file before decoding, so it never reaches the
                // API registry, though the validator's own pass still indexes it.
                Block coreBlock = BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation(coreBlockName))
                        .orElseThrow(() -> new IllegalArgumentException("Unknown core block: " + coreBlockName));
                
                String encodedStr = json.get("encoded_data").getAsString();
                byte[] binaryData = DataObfuscator.CODEC.decode(encodedStr);
                byte[] decryptedData = DataObfuscator.deobfuscate(binaryData);
                Map<BlockPos, BlockState> blocks = MultiBlockCompiler.parseFromBinary(decryptedData);
                
                Map<BlockPos, IPortType> requiredPorts = new HashMap<>();
                // Ports are parsed as in MultiBlockValidator.loadAllTemplates; an unknown port id
                // only drops that port.
                if (json.has("ports")) {
                    JsonObject portsObj = json.getAsJsonObject("ports");
                    for (String key : portsObj.keySet()) {
                        String[] coords = key.split(",");
                        BlockPos pos = new BlockPos(
                                Integer.parseInt(coords[0]),
                                Integer.parseInt(coords[1]),
                                Integer.parseInt(coords[2])
                        );
                        ResourceLocation portId = new ResourceLocation(portsObj.get(key).getAsString());
                        IPortType portType = PortRegistry.get(portId);
                        if (portType != null) {
                            requiredPorts.put(pos, portType);
                        } else {
                            System.err.println("[FensaVan] 警告: 未知のポートIDが指定されました - " + portId);
                        }
                    }
                }
                
                MultiBlockTemplate template = new MultiBlockTemplate(blocks, requiredPorts);
                // Registered with no CapabilitySpec, so getCapabilitySpec returns null for
                // structures loaded from files.
                MultiBlockAPI.getInstance().register(id, template);
                System.out.println("[FensaVan] Loaded to API: " + id);
                
            } catch (Exception e) {
                System.err.println("[FensaVan] Failed to load JSON: " + file.getName());
                e.printStackTrace();
            }
        }
        
        MultiBlockValidator.loadAllTemplates();
    }
}
