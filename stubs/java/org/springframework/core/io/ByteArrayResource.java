// Stand-in for Spring for Android's ByteArrayResource: a small working replacement written from
// this project's calls.
package org.springframework.core.io;

/**
 * Bytes held in memory. It has no file name unless a subclass gives one, which makes the form
 * converter send it as a file part.
 */
public class ByteArrayResource {

    private final byte[] byteArray;

    public ByteArrayResource(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    /**
     * Null: bytes in memory have no file name.
     */
    public String getFilename() {
        return null;
    }
}
