/*
 * Copies every entry of the archive named in args[0] into an in-memory zip, patching
 * resources.arsc on the way, then overwrites the archive. patch swaps the type string pool entries
 * for FROM and TO in the first package, then swaps those ids in every type and spec chunk.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step. R.java gives the anim type the id 0x01, but aapt v1 refuses any type but attr there
 * ("First type is not attr!"). public.xml therefore pins the anims at the spare type 0x0e, and this
 * step moves that type to 0x01 in the packaged resources.arsc: it swaps the two names in the type
 * string pool and the ids of the two types' spec and type chunks (aapt writes an empty spec for 0x01).
 * Usage: java tools/ArscAnimTypeId.java resources.ap_
 */
public class ArscAnimTypeId {
    static final int FROM = 0x0e, TO = 0x01;

    public static void main(String[] args) throws Exception {
        String apk = args[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(apk));
             ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                // wrap shares the data array, so the bytes patched here are the ones written
                // below.
                if (e.getName().equals("resources.arsc")) patch(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                ZipEntry n = new ZipEntry(e.getName());
                // ZipOutputStream needs the size and CRC up front for STORED entries; other
                // entries fall back to its default, deflate.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    n.setMethod(ZipEntry.STORED);
                    n.setSize(data.length);
                    n.setCrc(crc.getValue());
                }
                zip.putNextEntry(n);
                zip.write(data);
                zip.closeEntry();
            }
        }
        // The whole archive is buffered first because the output opens the same file it was read
        // from.
        try (FileOutputStream f = new FileOutputStream(apk)) {
            out.writeTo(f);
        }
    }

    static void patch(ByteBuffer b) {
        int pkg = b.getShort(2) & 0xffff;                  // the table header's size
        pkg += b.getInt(pkg + 4);                          // past the global string pool
        // Skips the package chunk's 8-byte header, 4-byte id and 256-byte name to reach its
        // typeStrings offset.
        int pool = pkg + b.getInt(pkg + 8 + 4 + 256);      // the package's type string pool
        int offsets = pool + (b.getShort(pool + 2) & 0xffff);
        // Type id n is string n-1: TO=1 uses slot 0 at byte 0, and FROM=0x0e uses slot 13 at byte
        // 52.
        int first = b.getInt(offsets + 4 * (TO - 1));
        b.putInt(offsets + 4 * (TO - 1), b.getInt(offsets + 4 * (FROM - 1)));
        b.putInt(offsets + 4 * (FROM - 1), first);
        int end = pkg + b.getInt(pkg + 4);
        for (int c = pkg + (b.getShort(pkg + 2) & 0xffff); c < end; c += b.getInt(c + 4)) {
            int type = b.getShort(c) & 0xffff;
            if (type == 0x0201 || type == 0x0202) {
                int id = b.get(c + 8);
                // FROM+TO-id swaps the pair: 0x0e gives 0x01, and 0x01 gives 0x0e.
                if (id == FROM || id == TO) b.put(c + 8, (byte) (FROM + TO - id));
            }
        }
    }
}
