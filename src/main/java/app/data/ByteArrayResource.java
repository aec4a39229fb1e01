/*
 * Wraps a non-null byte array as a Glide resource whose size is the array length and whose recycle
 * does nothing.
 */
package app.data;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public byte[] get() {
        return data;
    }

    @Override
    public int getSize() {
        return data.length;
    }

    /**
     * Nothing to release; the array is left for the garbage collector.
     */
    @Override
    public void recycle() {

    }

    @Override
    public Class<byte[]> getResourceClass() {
        return byte[].class;
    }
}
