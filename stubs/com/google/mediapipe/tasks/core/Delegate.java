// Stand-in for MediaPipe's Delegate (com.google.mediapipe.tasks.core): where inference would run.
package com.google.mediapipe.tasks.core;

public enum Delegate {
    CPU,
    GPU
}
