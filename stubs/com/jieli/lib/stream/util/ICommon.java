// Stand-in for the camera SDK's constants interface com.jieli.lib.stream.util.ICommon: the app only
// implements it and reads none of its members.
package com.jieli.lib.stream.util;

public interface ICommon {
}
