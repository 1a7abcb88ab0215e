// Stand-in for org.opencv.utils.ObjectDetector, a cascade object detector class that is not part
// of OpenCV 4.9.0. The app only declares a field of this type and never uses it.
package org.opencv.utils;

public class ObjectDetector {
}
