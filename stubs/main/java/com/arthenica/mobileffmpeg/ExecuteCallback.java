// Stand-in for mobile-ffmpeg's ExecuteCallback (com.arthenica:mobile-ffmpeg is not served): told on
// the main thread how an execution ended.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    void apply(long executionId, int returnCode);
}
