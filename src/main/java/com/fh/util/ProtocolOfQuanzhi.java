package com.fh.util;

/**
 * Control packet for the isQuanzhi boards. The callers drive it exactly like Protocol1 and nothing
 * in the code shows a different frame, so it keeps Protocol1's 13-byte layout and flag bits.
 */
public class ProtocolOfQuanzhi extends Protocol1 {
}
