// Checks an attachment's leading bytes (file signature) against the signatures of the allowed extensions.
package epic.mychart.android.library.utilities;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import epic.mychart.android.library.customobjects.AttachmentFile;

/**
 * Extensions are matched without regard to case or a leading dot. An extension missing from the
 * table is exempt rather than rejected: matchesSignature returns false for it, so only
 * isSignatureExempt tells such a file apart from one whose bytes do not match.
 */
public final class FileTypeDetector {

    /**
     * Twelve bytes cover the longest check in the table: the ftyp tag is four bytes at offset 4,
     * so it needs the first 8.
     */
    private static final int HEADER_LENGTH = 12;
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    private static final byte[] GIF = {'G', 'I', 'F', '8'};
    private static final byte[] BMP = {'B', 'M'};
    private static final byte[] RIFF = {'R', 'I', 'F', 'F'};
    /** ISO media files (mp4, mov, 3gp, heic) name their brand box "ftyp" at offset 4 */
    private static final byte[] FTYP = {'f', 't', 'y', 'p'};

    /**
     * SIGNATURES and OFFSETS are keyed by the normalized extension (upper case, no dot). add fills
     * both for each key, so OFFSETS.get in matchesSignature never unboxes null for a key found in
     * SIGNATURES.
     */
    private static final Map<String, byte[]> SIGNATURES = new HashMap<>();
    private static final Map<String, Integer> OFFSETS = new HashMap<>();

    static {
        add(JPEG, 0, "JPG", "JPEG");
        add(PNG, 0, "PNG");
        add(GIF, 0, "GIF");
        add(BMP, 0, "BMP");
        // Only the shared container prefix is compared, so these three extensions are told apart
        // from other types but not from one another: a WAV file also passes a check for "WEBP".
        add(RIFF, 0, "WEBP", "AVI", "WAV");
        // The offset-4 entry skips the box size that comes first in these files and compares the
        // tag that follows it.
        add(FTYP, 4, "MP4", "M4V", "MOV", "3GP", "3G2", "HEIC", "HEIF");
    }

    private FileTypeDetector() {
    }

    /**
     * A later add for an extension already present replaces both its signature and its offset.
     */
    private static void add(byte[] signature, int offset, String... extensions) {
        for (String extension : extensions) {
            SIGNATURES.put(extension, signature);
            OFFSETS.put(extension, offset);
        }
    }

    /** @return whether the file's extension has no known signature, so its contents are not checked */
    public static boolean isSignatureExempt(AttachmentFile file) {
        // A null extension normalizes to "", which is never a key, so such a file counts as
        // exempt.
        return !SIGNATURES.containsKey(normalize(file.getExtension()));
    }

    /** @return whether the file's leading bytes match the signature of one of the extensions */
    public static boolean matchesSignature(AttachmentFile file, List<String> extensions) {
        byte[] header = readHeader(file.getPath());
        // A missing path or an unreadable file yields no header, and null extensions yield false
        // too. Either way the result is "no match".
        if (header == null || extensions == null) {
            return false;
        }
        for (String extension : extensions) {
            String key = normalize(extension);
            byte[] signature = SIGNATURES.get(key);
            // Unlisted extensions are skipped, and one match is enough. For example, ["jpg",
            // ".png"] is checked as "JPG" and then "PNG".
            if (signature != null && startsWith(header, OFFSETS.get(key), signature)) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String extension) {
        if (extension == null) {
            return "";
        }
        // Only one leading dot is stripped, so ".heic" becomes "HEIC". Locale.US keeps the
        // upper-casing independent of the device language.
        String trimmed = extension.startsWith(".") ? extension.substring(1) : extension;
        return trimmed.toUpperCase(Locale.US);
    }

    private static boolean startsWith(byte[] header, int offset, byte[] signature) {
        // A file shorter than the needed span cannot match. A 6-byte file fails the ftyp check,
        // which needs bytes 4 through 7.
        if (header.length < offset + signature.length) {
            return false;
        }
        for (int i = 0; i < signature.length; i++) {
            if (header[offset + i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readHeader(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[HEADER_LENGTH];
            int read = 0;
            // A read may return fewer bytes than asked for, so the loop keeps reading until it has
            // 12 bytes or the stream ends.
            while (read < HEADER_LENGTH) {
                int n = in.read(buffer, read, HEADER_LENGTH - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // The header is trimmed to the bytes actually read, so the length check in startsWith
            // sees the file's true size. An empty file gives an empty array, which matches
            // nothing.
            byte[] header = new byte[read];
            System.arraycopy(buffer, 0, header, 0, read);
            return header;
        } catch (IOException e) {
            return null;
        }
    }
}
