package app.data;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import x0.e_2;

public class ByteBufferResource implements e_2<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Rewinds the buffer to position 0 on every call, so each caller reads from the start. The
     * call goes through Buffer so it binds to that class's position method.
     */
    @Override
    public ByteBuffer b() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void a() {

    }

    public static class Factory implements e_2.a_2<ByteBuffer> {

        @Override
        public e_2<ByteBuffer> a(ByteBuffer data) {
            return new ByteBufferResource(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
