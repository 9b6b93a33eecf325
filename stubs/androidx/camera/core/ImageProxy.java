// Stand-in for CameraX's androidx.camera.core.ImageProxy (CameraX is not served): one analysis frame.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getWidth();
    int getHeight();
    PlaneProxy[] getPlanes();
    ImageInfo getImageInfo();
    @Override void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();
        int getRowStride();
    }

    interface ImageInfo {
        int getRotationDegrees();
    }
}
