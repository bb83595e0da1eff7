/*
 * Describes one upload file given either as a path on disk or as an in-memory Bitmap; the
 * constructor used sets one source and leaves the other null. getData produces the bytes only when
 * called, so the file is read or the bitmap encoded at that moment.
 */
package rallevia.volley_library.request;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * One file of a multipart upload: the form field name, the file's bytes, its file name and type.
 */
public class FilePart {

    final String name;
    final String fileName;
    final String contentType;
    private final String path;
    private final Bitmap bitmap;

    public FilePart(String name, String path, String fileName, String contentType) {
        this.name = name;
        this.path = path;
        this.bitmap = null;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    public FilePart(String name, Bitmap bitmap, String fileName, String contentType) {
        this.name = name;
        this.path = null;
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.contentType = contentType;
    }

    byte[] getData() throws IOException {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A bitmap is encoded as JPEG at quality 100 on each call, while a path's bytes are
            // read as stored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return out.toByteArray();
        }
        return Files.readAllBytes(new File(path).toPath());
    }
}
