// Stand-in for the nat media-image library's listener, which no registry serves.
package com.nat.media_image;

public interface ModuleResultListener {
    void onResult(Object container);
}
