/*
 * Passes bytes from one writer stream to one reader stream through a shared circular byte array
 * that grows instead of overwriting unread data. Both streams are cached wrappers that lock this
 * object while copying. Only the array forms of read and write work. Closing the output stream
 * ends the input stream once the remaining bytes are drained.
 */
package com.cm.speech.asr;

import com.cm.speech.ashmem.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class InputOutputBuffer {
    private String TAG = "InputOutputBuffer";
    private byte[] mBuffer;
    private OutputStream mOutputStream;
    private InputStream mInputStream;
    private volatile boolean mIsClosed;
    /**
     * Both are running counters, not array indices: the slot is the counter modulo the array
     * length, and their difference is the number of unread bytes.
     */
    private volatile int mWritePos, mReadPos;

    public InputOutputBuffer(int size, String tag) {
        mBuffer = new byte[size];
        TAG += (" " + tag);

    }

    public final int size() {
        return mWritePos - mReadPos;
    }

    private void write(byte[] buffer, int start, int len) {
        synchronized (this) {
            // Unread bytes are kept: a buffer too small for them and the new ones grows.
            int unread = size();
            if (unread + len > mBuffer.length) {
                // Example: length 8, read 6, write 10 (4 unread), 6 new bytes: 10 > 8, so the new
                // length is max(16, 10) = 16. Slots 6, 7, 0, 1 are copied to 0..3, giving read 0,
                // write 4.
                byte[] grown = new byte[Math.max(mBuffer.length * 2, unread + len)];
                for (int i = 0; i < unread; i++) {
                    grown[i] = mBuffer[(mReadPos + i) % mBuffer.length];
                }
                mBuffer = grown;
                mReadPos = 0;
                mWritePos = unread;
            }
            // Splits the copy at the array end. Example: length 8, write 6, 4 new bytes: firstLen
            // 2 fills slots 6..7, secondLen 2 fills slots 0..1, and write ends at 10.
            int firstLen = Math.min(len, mBuffer.length - mWritePos % mBuffer.length);
            int secondLen = len - firstLen;
            if (firstLen > 0) {
                System.arraycopy(buffer, start, mBuffer, mWritePos % mBuffer.length, firstLen);
                mWritePos += firstLen;
            }
            if (secondLen > 0) {
                System.arraycopy(buffer, start + firstLen, mBuffer, 0, secondLen);
                mWritePos += secondLen;
            }
        }

    }

    private int read(byte[] buffer, int start, int len) {
        synchronized (this) {
            if (mWritePos < mReadPos) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    CLog.u("exception", e.getMessage());
                }
                return 0;
            }

            // Copies at most what is unread, so a larger len just returns fewer bytes.
            int rl = Math.min(len, mWritePos - mReadPos);
            if (rl == 0) {
                // Nothing is unread here, so both counters go back to zero. This keeps them from
                // growing without bound across empty reads.
                mReadPos = mWritePos = 0;
            }
            for (int i = 0; i < rl; i++) {
                buffer[start + i] = mBuffer[(mReadPos++) % mBuffer.length];
            }
            return rl > 0 ? rl : 0;
        }
    }

    /**
     * Created once and reused by every caller. Writes after close throw an IOException instead of
     * reaching the buffer.
     */
    public final OutputStream asOutputStream() {
        synchronized (this) {
            if (mOutputStream == null)
                mOutputStream = new OutputStream() {

                    public void write(int oneByte) throws IOException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public synchronized void write(byte[] buffer, int offset, int count) throws IOException {
                        if (mIsClosed)
                            throw new IOException(Er.setErrorInfo(Er.ErDescriptor.ERROR_CYCLE_BUFFER_CLOSED));
                        InputOutputBuffer.this.write(buffer, offset, count);
                    }

                    @Override
                    public synchronized void close() throws IOException {
                        super.close();
                        mIsClosed = true;
                    }
                };
            return (mOutputStream);
        }
    }

    /**
     * Reads never wait for data: 0 means nothing is buffered yet while the writer is still open.
     */
    public final InputStream asInputStream() {
        synchronized (this) {
            if (mInputStream == null)
                mInputStream = new InputStream() {

                    @Override
                    public int read() throws IOException {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
                        int rl = InputOutputBuffer.this.read(buffer, offset, byteCount);
                        // Returns -1 only after close and a read of nothing, so bytes written
                        // before close are still delivered.
                        if (mIsClosed && rl == 0)
                            return -1;
                        return rl;

                    }

                };
        }
        return (mInputStream);
    }
}
