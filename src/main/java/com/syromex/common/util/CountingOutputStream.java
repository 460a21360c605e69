/*
 * Wraps another output stream and keeps a running count of the bytes written through it, readable
 * with getTransferred(). Each write adds to the count, prints the new total to standard output,
 * then passes the bytes on to the wrapped stream.
 */
package com.syromex.common.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
    private long transferred = 0;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public long getTransferred() { return transferred; }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        transferred += len;
        System.out.println("------------------------------>"+transferred);
        // Writes straight to the wrapped stream: FilterOutputStream's own array write sends each
        // byte through write(int), which would count every byte twice.
        out.write(b, off, len);
    }

    @Override
    public void write(int b) throws IOException {
        transferred++;
        System.out.println("------------------------------>"+transferred);
        // FilterOutputStream.write(int) hands the byte to the wrapped stream.
        super.write(b);
    }

    @Override
    public void flush() throws IOException {
        super.flush();
    }

    @Override
    public void close() throws IOException {
        super.close();
    }
}
