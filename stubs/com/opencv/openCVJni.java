// Stand-in for com.opencv.openCVJni, the app's native OpenCV library (face/body detection with a
// tracked target, and image stabilisation). Mats are named by their native address. For detection
// their gray pixels are kept here in Java (put by the com.utility.MatUtil stand-in). Detection finds
// blobs of cells that stand out in brightness from the rest of the frame. Stabilisation reads the
// Mats it is handed through OpenCV's Java Mat, finds the shift between two frames by least absolute
// difference and writes the shifted frame into the destination Mat.
package com.opencv;

import android.content.Context;

import org.opencv.core.Mat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class openCVJni {
    private static final int CELL = 16;
    private static final Map<Long, Frame> frames = new HashMap<>();
    /** Java Mats on the caller's Mats. A Java Mat deletes its native Mat when collected, so these are kept. */
    private static final Map<Long, Mat> mats = new HashMap<>();
    private static int model = -1;
    private static int seedX = -1, seedY = -1;

    private static class Frame {
        final byte[] gray;
        final int w, h;

        Frame(byte[] gray, int w, int h) {
            this.gray = gray;
            this.w = w;
            this.h = h;
        }
    }

    /** The native library read its model files here; the Java detector needs none. */
    public static void initFile(Context context) {
    }

    /** Gray pixels of the Mat at matAddr (what the native code would read from the Mat). */
    public static synchronized void putFrame(long matAddr, byte[] gray, int width, int height) {
        frames.put(matAddr, new Frame(gray, width, height));
    }

    /** 1 face, 2 body; anything else turns detection off. A new model drops the target. */
    public static synchronized void SetModel(int m) {
        model = m;
        seedX = seedY = -1;
    }

    /** Picks the target: the blob under this point (frame pixels) is tracked. */
    public static synchronized void SetInixy(int x, int y) {
        seedX = x;
        seedY = y;
    }

    /**
     * Returns "x:y:w:h:color" records joined by "---" (color "G" for the tracked target, "R" for
     * the others), "" when nothing is found, null when detection is off or the frame is unknown.
     */
    public static synchronized String DeteFaceAndPlam(long matAddr) {
        Frame f = frames.get(matAddr);
        if (f == null || (model != 1 && model != 2)) return null;
        int cw = f.w / CELL, ch = f.h / CELL;
        if (cw == 0 || ch == 0) return "";
        double[] mean = new double[cw * ch];
        double sum = 0, sq = 0;
        for (int cy = 0; cy < ch; cy++) {
            for (int cx = 0; cx < cw; cx++) {
                int s = 0;
                for (int y = cy * CELL; y < (cy + 1) * CELL; y += 2) {
                    for (int x = cx * CELL; x < (cx + 1) * CELL; x += 2) s += f.gray[y * f.w + x] & 0xFF;
                }
                double m = s / (CELL * CELL / 4.0);
                mean[cy * cw + cx] = m;
                sum += m;
                sq += m * m;
            }
        }
        int n = cw * ch;
        double avg = sum / n, std = Math.sqrt(Math.max(0, sq / n - avg * avg));
        if (std < 8) return "";
        boolean[] mark = new boolean[n];
        for (int i = 0; i < n; i++) mark[i] = Math.abs(mean[i] - avg) > std;
        List<int[]> boxes = new ArrayList<>();
        int[] queue = new int[n];
        for (int i = 0; i < n; i++) {
            if (!mark[i]) continue;
            int head = 0, tail = 0, x0 = cw, y0 = ch, x1 = 0, y1 = 0;
            queue[tail++] = i;
            mark[i] = false;
            while (head < tail) {
                int c = queue[head++], cx = c % cw, cy = c / cw;
                x0 = Math.min(x0, cx); x1 = Math.max(x1, cx);
                y0 = Math.min(y0, cy); y1 = Math.max(y1, cy);
                int[] next = {cx > 0 ? c - 1 : -1, cx < cw - 1 ? c + 1 : -1, c - cw, c + cw};
                for (int k : next) {
                    if (k >= 0 && k < n && mark[k]) {
                        mark[k] = false;
                        queue[tail++] = k;
                    }
                }
            }
            int bw = x1 - x0 + 1, bh = y1 - y0 + 1;
            // faces are about as wide as high, bodies are taller than wide
            boolean shape = model == 1 ? bw * 2 >= bh && bh * 2 >= bw : bh > bw;
            if (tail >= 4 && shape) boxes.add(new int[]{x0 * CELL, y0 * CELL, bw * CELL, bh * CELL, tail});
        }
        boxes.sort((a, b) -> b[4] - a[4]);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < boxes.size() && i < 3; i++) {
            int[] b = boxes.get(i);
            boolean target = seedX >= b[0] && seedX < b[0] + b[2] && seedY >= b[1] && seedY < b[1] + b[3];
            if (target) {
                // the target is followed: the seed moves with it
                seedX = b[0] + b[2] / 2;
                seedY = b[1] + b[3] / 2;
            }
            if (sb.length() > 0) sb.append("---");
            sb.append(b[0]).append(':').append(b[1]).append(':').append(b[2]).append(':').append(b[3])
                    .append(':').append(target ? "G" : "R");
        }
        return sb.toString();
    }

    /**
     * Shifts the picture of the Mat at curMat so it lines up with the one at refMat and puts it in
     * the Mat at dstMat, made the size and type of cur's. Returns false when cur is empty or the two
     * differ in size or type.
     */
    public static synchronized boolean stabImage(long refMat, long curMat, long dstMat) {
        Mat refM = mat(refMat), curM = mat(curMat);
        int w = curM.cols(), h = curM.rows(), n = curM.channels(), r = 8, bestX = 0, bestY = 0;
        if (curM.empty() || refM.cols() != w || refM.rows() != h || refM.type() != curM.type()) return false;
        byte[] ref = new byte[w * h * n], cur = new byte[w * h * n];
        refM.get(0, 0, ref);
        curM.get(0, 0, cur);
        long best = Long.MAX_VALUE;
        for (int dy = -r; dy <= r; dy += 2) {
            for (int dx = -r; dx <= r; dx += 2) {
                long sad = 0;
                for (int y = r; y < h - r; y += 4) {
                    for (int x = r; x < w - r; x += 4) {
                        for (int c = 0; c < n; c++) {
                            sad += Math.abs((ref[(y * w + x) * n + c] & 0xFF) - (cur[((y + dy) * w + x + dx) * n + c] & 0xFF));
                        }
                    }
                }
                if (sad < best) {
                    best = sad;
                    bestX = dx;
                    bestY = dy;
                }
            }
        }
        byte[] out = new byte[w * h * n];
        for (int y = 0; y < h; y++) {
            int sy = Math.min(h - 1, Math.max(0, y + bestY));
            for (int x = 0; x < w; x++) {
                System.arraycopy(cur, (sy * w + Math.min(w - 1, Math.max(0, x + bestX))) * n, out, (y * w + x) * n, n);
            }
        }
        Mat dst = mat(dstMat);
        dst.create(h, w, curM.type());
        dst.put(0, 0, out);
        return true;
    }

    private static Mat mat(long addr) {
        Mat m = mats.get(addr);
        if (m == null) {
            m = new Mat(addr);
            mats.put(addr, m);
        }
        return m;
    }
}
