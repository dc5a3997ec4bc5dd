package com.DalreRio.sdk.commom;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4FrameInputStream;
import net.jpountz.lz4.LZ4SafeDecompressor;

public class LZ4Utils {

    private static LZ4Utils instance = new LZ4Utils();
    private static LZ4Factory lz4Factory = null;
    private static String TAG = "[FlowLZ4Utils]";

    public static LZ4Utils getInstance() {
        // lz4Factory is set only here and in lz4CompressorData. The byte[] decompressor relies on
        // one of them having run.
        if(lz4Factory==null){
            lz4Factory = LZ4Factory.safeInstance();
        }
        return instance;
    }
    /**
     * Use LZ4 compressor to compress data
     * @param originalStr need be compressed data
     * @return compressed data
     */
    public byte[] lz4CompressorData(String originalStr) {
        try {
            byte[] data = originalStr.getBytes(StandardCharsets.UTF_8);
            lz4Factory = LZ4Factory.safeInstance();
            LZ4Compressor compressor = lz4Factory.fastCompressor();
            // The buffer takes the worst-case size and is then trimmed to the real length. The
            // output is a raw block with no size header, so the reader must bound the size itself.
            int maxCompressedLength = compressor.maxCompressedLength(data.length);
            byte[] compressed = new byte[maxCompressedLength];
            int compressedLength = compressor.compress(data, 0, data.length, compressed, 0,
                    maxCompressedLength);
            compressed = Arrays.copyOf(compressed, compressedLength);
            return compressed;
        } catch (Throwable ignored) { }

        // Reached on any failure, including null input.
        return new byte[0];
    }

    /**
     * Reads LZ4 frame data from a file; the read data is discarded
     * @param inputFile  input file
     * @param decompressedLength length of decompressed file data
     * @return {@link String} always an empty string
     */
    public String lz4Decompressor(String inputFile, int decompressedLength) {
        try {
            File file = new File(inputFile);
            byte[] decompressed = new byte[decompressedLength];
            LZ4FrameInputStream inputStream = new LZ4FrameInputStream(new FileInputStream(file));
            inputStream.read(decompressed);
            inputStream.close();
        } catch (Throwable e) {
            LogUtil.e("lz4Decompressor解压异常", e);
        }
        return "";
    }

    /**
     * LZ4 Decompressor
     * @param src input data
     * @return {@link String} decompressed data
     */
    public String lz4Decompressor(byte[] src) {
        try {
            LZ4SafeDecompressor decompressor = lz4Factory.safeDecompressor();
            // Output is capped at 16 times the input, so a 200-byte block may expand to at most
            // 3200 bytes. Larger originals fail and return an empty string.
            int decompressedLength = src.length<<4;
            byte[] decompressed = new byte[decompressedLength];
            src = Arrays.copyOf(src, src.length);
            decompressed =  decompressor.decompress(src, decompressedLength);
            return new String(decompressed, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            LogUtil.e("lz4Decompressor解压异常", e);
        }
        return "";
    }

}
