/*
 * Renders camera preview frames through a replaceable image filter into an EGL window.
 * onSurfaceCreated builds the filter, an external texture with its SurfaceTexture, and the window,
 * then makes that window current. Each arriving camera frame calls requestRender. onDrawFrame
 * latches the frame and its transform, and onDraw combines that transform with an
 * aspect-correcting projection before the filter draws and the window presents the filter's
 * output. Camera open, switch and filter changes are queued through runOnDraw. All camera state is
 * read from the one CameraController instance.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CameraPreviewRenderer extends GlRendererBase implements
		SurfaceTexture.OnFrameAvailableListener {

	/**
	 * Each call returns the same singleton, so every method here reads and changes one shared
	 * camera state.
	 */
	public CameraController getCameraHolder() {
		return CameraController.getInstance();
	}

	public int textureId;
	public SurfaceTexture surfaceTexture;

	public ImageFilter filter;
	public float[] mvpMatrix = new float[16];
	public float[] textureMatrix = new float[16];
	public float[] projectionMatrix = new float[16];

	public FilterType filterType = FilterType.NONE;
	/**
	 * Direct, native-order buffers are needed for GL to read vertex data, at four bytes per float.
	 */
	public final FloatBuffer vertexBuffer = ByteBuffer
			.allocateDirect(ImageFilter.VERTICES.length * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer();
	public final FloatBuffer textureBuffer;
	{
		// Rewinding to position zero after the put makes GL read from the first vertex.
		vertexBuffer.put(ImageFilter.VERTICES).position(0);
		textureBuffer = ByteBuffer
				.allocateDirect(ImageFilter.TEXTURE_COORDS.length * 4)
				.order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		textureBuffer.put(ImageFilter.TEXTURE_COORDS).position(0);
	}

	/**
	 * This only takes effect when onSurfaceCreated next builds the filter; changeFilterType
	 * replaces a live filter.
	 */
	public void setFilterType(FilterType filterType) {
		this.filterType = filterType;
	}

	public CameraPreviewRenderer() {
		super();
	}

	@Override
	public void onSurfaceCreated() {
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		int[] maxSize = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

		// The filter is sized to the camera preview, not to the window viewport.
		filter = FilterFactory.create(filterType);

		filter.init(context.getApplicationContext());

		resizeFilter(getCameraHolder().getPreviewWidth(),
				getCameraHolder().getPreviewHeight());

		textureId = TextureFactory.createTexture();

		// Camera frames arrive in this SurfaceTexture bound to the new texture name, and each one
		// calls onFrameAvailable.
		surfaceTexture = new SurfaceTexture(textureId);
		surfaceTexture.setOnFrameAvailableListener(this);

		EglWindow eglWindow = new EglWindow(
				getCameraHolder().getPreviewWidth(),
				getCameraHolder().getPreviewHeight());
		setEglWindow(eglWindow);
		// Uses the base class's display and context so that later GL calls draw into this window's
		// surface.
		EGL14.eglMakeCurrent(display, eglWindow.surface,
				eglWindow.surface, eglContext);
	}

	@Override
	public void onSurfaceDestroyed() {
		GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
		textureId = 0;
		surfaceTexture.release();
		surfaceTexture = null;
	}

	@Override
	public void onDrawFrame() {
		// updateTexImage latches the newest frame into textureId. The transform must be read after
		// it, because the transform describes the latched frame.
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(textureMatrix);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		// This only requests a render; latching the frame happens in onDrawFrame.
		requestRender();
	}

	public void releaseCamera() {
		getCameraHolder().release();
		requestRender();
	}

	public void switchCamera(CameraController.OpenCallback callback) {
		// The facing value is treated as a camera id and cycled. With two cameras, facing 1 gives
		// (1 + 1) % 2 = 0.
		int newFacing = (getCameraHolder().getFacing() + 1)
				% Camera.getNumberOfCameras();
		openCameraById(newFacing, callback);
	}

	public void changeFilterType(final FilterType type) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				filterType = type;

				// The old filter is released before it is replaced. If the factory returns null,
				// filter stays null and is not resized.
				if (filter != null) {
					filter.release();

				}
				filter = FilterFactory.create(type);
				if (filter != null) {
					filter.init(context.getApplicationContext());
					int width = getCameraHolder().getPreviewWidth();
					int height = getCameraHolder().getPreviewHeight();
					resizeFilter(width, height);

				}
			}
		});
	}

	public final void resizeFilter(int width, int height) {
		filter.resize(width, height);
	}

	public final void updateProjection(int width, int height) {
		// Example: a 1080x1920 viewport gives screenRatio 1920/1080 ≈ 1.778. With a camera ratio
		// of 1.333, ratio2 ≈ 1.333, and the portrait branch spans x over ±1.333 and y over ±1.
		float cameraRatio = getCameraHolder().getAspectRatio();
		float screenRatio;
		if (width != 0 && height != 0) {
			screenRatio = width > height ? (float) width / (float) height
					: (float) height / (float) width;
		} else {
			screenRatio = 1.0f;
		}
		float ratio2 = screenRatio / cameraRatio;

		// In landscape the vertical range is stretched, and in portrait the horizontal range is.
		if (width > height) {
			Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -ratio2, ratio2,
					-1f, 1f);
		} else {
			Matrix.orthoM(projectionMatrix, 0, -ratio2, ratio2, -1.0f, 1.0f,
					-1f, 1f);
		}
		filter.setSize(width, height);
	}

	public void openCamera(CameraController.OpenCallback callback) {
		openCameraById(getCameraHolder().getFacing(), callback);
	}

	public void openCameraById(final int cameraId,
			final CameraController.OpenCallback callback) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				// Switching to a different id stops and releases the current camera first. A camera
				// still open is not opened again; the callback then runs at once.
				if (cameraId != getCameraHolder().getFacing()) {
					if (getCameraHolder().isPreviewing()) {
						getCameraHolder().stopPreview();
					}
					if (getCameraHolder().isOpened()) {
						getCameraHolder().release();
					}
				}
				if (!getCameraHolder().isOpened()) {
					getCameraHolder().open(new CameraController.OpenCallback() {
						@Override
						public void onOpened() {
							int width = getCameraHolder().getPreviewWidth();
							int height = getCameraHolder().getPreviewHeight();
							String text = "tryOpenCamera OK...";
							text += width + "," + height;
							resizeFilter(width, height);
							// clear resets position and limit to full capacity before the buffer
							// is refilled and rewound.
							vertexBuffer.clear();
							vertexBuffer.put(ImageFilter.VERTICES).position(0);
							textureBuffer.clear();
							textureBuffer.put(ImageFilter.TEXTURE_COORDS)
									.position(0);
							if (callback != null) {
								callback.onOpened();
							}
						}
					}, cameraId);
				} else if (callback != null) {
					callback.onOpened();
				}
				// After the preview starts, the filter is resized again to the preview size.
				if (!getCameraHolder().isPreviewing()) {
					getCameraHolder().startPreview(surfaceTexture);

					resizeFilter(getCameraHolder().getPreviewWidth(),
							getCameraHolder().getPreviewHeight());
				}
				requestRender();
			}
		});
	}

	@Override
	public void onDraw(EglWindow window) {
		EglWindow.ViewportSize viewport = window.getViewportSize();
		updateProjection(viewport.width, viewport.height);

		// multiplyMM puts textureMatrix on the left and projectionMatrix on the right.
		Matrix.multiplyMM(mvpMatrix, 0, textureMatrix, 0, projectionMatrix, 0);
		filter.setMvpMatrix(mvpMatrix);
		filter.drawTexture(textureId);
		int outputTexture = filter.getOutputTexture();
		// The window shows the filter's output texture, not the raw camera texture.
		window.present(outputTexture);
	}

}
