package com.vivo.vipc.livedata;

/** Told when a consumer app reports a click on, or the exposure of, a producer's Nuwa card view. */
public interface NuwaViewListener {
    /**
     * fromPkgName is the consumer app that reported the event.
     */
    void onClick(String bizId, int cmd, String viewId, String fromPkgName, String nuwaJsonContent);

    void onExposure(String bizId, int cmd, boolean exposure, String fromPkgName, String nuwaJsonContent);
}
