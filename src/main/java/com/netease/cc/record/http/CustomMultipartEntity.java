/*
 * Wraps the stream given to writeTo so each write adds its length to a running total passed to the
 * listener. A pause flag, set from any thread, makes the next write throw InterruptedIOException,
 * which aborts the body mid-upload.
 */
package com.netease.cc.record.http;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/** A multipart body that reports the bytes written so far and can be paused (the write then stops). */
public class CustomMultipartEntity extends MultipartEntity {

	public interface ProgressListener {
		void transferred(long num);
	}

	private final ProgressListener mListener;
	/**
	 * Volatile because pause is called from a thread other than the one writing the body.
	 */
	private volatile boolean mPaused = false;

	public CustomMultipartEntity(ProgressListener listener) {
		super();
		mListener = listener;
	}

	public void pause() {
		mPaused = true;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			// Lives in the wrapper made by each writeTo call, so writing the entity again restarts
			// the count from zero.
			private long mTransferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (mPaused) {
					throw new InterruptedIOException("upload paused");
				}
				out.write(b, off, len);
				mTransferred += len;
				mListener.transferred(mTransferred);
			}

			@Override
			public void write(int b) throws IOException {
				// Single bytes go through the array write so they are counted and checked for
				// pause like the rest.
				write(new byte[]{(byte) b}, 0, 1);
			}
		});
	}
}
