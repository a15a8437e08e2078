package com.ixsavex.android.exoplayer2.extractor.mp4;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads PSSH (protection system specific header) boxes.
 */
public final class PsshAtomUtil {

    private static final int TYPE_PSSH = 0x70737368; // "pssh"

    private PsshAtomUtil() {}

    /**
     * Returns the data inside a PSSH box when the box is for the given system id, or null when it
     * is for another system or is not a well-formed PSSH box.
     */
    public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
        ByteBuffer box = ByteBuffer.wrap(atom);
        if (atom.length < 32 || box.getInt() != atom.length || box.getInt() != TYPE_PSSH) {
            return null;
        }
        int version = box.get() & 0xFF;
        box.position(box.position() + 3); // flags
        UUID systemId = new UUID(box.getLong(), box.getLong());
        if (version > 1 || !systemId.equals(uuid)) {
            return null;
        }
        if (version == 1) {
            int keyIdCount = box.getInt();
            if (keyIdCount < 0 || box.remaining() < keyIdCount * 16L + 4) {
                return null;
            }
            box.position(box.position() + keyIdCount * 16);
        }
        if (box.remaining() < 4) {
            return null;
        }
        int dataSize = box.getInt();
        if (dataSize != box.remaining()) {
            return null;
        }
        byte[] data = new byte[dataSize];
        box.get(data);
        return data;
    }
}
