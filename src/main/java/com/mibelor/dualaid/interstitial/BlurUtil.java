/*
 * Blurs a bitmap with a stack-style blur. A horizontal pass averages each pixel's RGB over
 * 2*radius+1 neighbours weighted radius+1-|offset| and stores the results in three channel arrays.
 * A vertical pass applies the same weights to those arrays and writes back into the pixel array.
 * Each pass slides its window with running sums, so apart from filling the first window of a row
 * or column, the work per pixel does not depend on radius. Edges repeat the border pixel and alpha
 * is kept.
 */
package com.mibelor.dualaid.interstitial;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class BlurUtil {
    /**
     * With overwrite true the source itself is changed and returned; otherwise a mutable copy is
     * returned. A radius below 1 returns null.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean overwrite) {
        Bitmap bitmap;

        if (overwrite) {
            bitmap = source;
        } else {
            Bitmap copy = source.copy(source.getConfig(), true);
            bitmap = copy;
        }
        if (radius < 1) {
            return null;
        }
        int picWidth = bitmap.getWidth();
        int picHeight = bitmap.getHeight();
        int pixCount = picWidth * picHeight;
        int[] pix = new int[pixCount];
        bitmap.getPixels(pix, 0, picWidth, 0, 0, picWidth, picHeight);
        int pixWidth = picWidth - 1;
        int pixHeight = picHeight - 1;
        int maskWidth = radius + radius + 1;
        int[] newR = new int[pixCount];
        int[] newG = new int[pixCount];
        int[] newB = new int[pixCount];
        // Shared by both passes for clamped next indices: column indices on the first row, then
        // row offsets on the first column. That is why it is sized to the larger side.
        int[] vMin = new int[Math.max(picWidth, picHeight)];
        // maskDoubleWidth equals radius+1, and the weights sum to (radius+1)^2, so dv maps a
        // weighted sum to its average. Radius 2 gives weights 1,2,3,2,1, a divisor of 9 and a
        // 2304-entry table, which covers sums up to 255*9.
        int maskDoubleWidth = (maskWidth + 1) >> 1;
        int divSum = maskDoubleWidth * maskDoubleWidth * 256;
        int[] dv = new int[divSum];
        for (int i = 0; i < divSum; i++) {
            dv[i] = i / (maskDoubleWidth * maskDoubleWidth);
        }
        // Ring buffer of the window's RGB values, one slot per window position.
        int[][] win = (int[][]) Array.newInstance(int.class, new int[]{maskWidth, 3});
        int picRefW = radius + 1;
        int picIndex = 0;
        int picRefH = 0;
        for (int i = 0; i < picHeight; i++) {
            int totalR = 0;
            int sumR = 0;
            int sumB = 0;
            int picIndex2 = picIndex;
            int outSumB = 0;
            int outSumG = 0;
            int outSumR = 0;
            int inSumB = 0;
            int inSumG = 0;
            int inSumR = 0;
            // Fills the first window of the row; offsets left of 0 clamp to the first pixel and
            // offsets past the right edge clamp to the last.
            for (int j = -radius; j <= radius; j++) {
                int pixInt = pix[picIndex2 + Math.min(pixWidth, Math.max(j, 0))];
                int[] sir = win[j + radius];
                // Splits the packed colour into bits 16-23, 8-15 and 0-7.
                sir[0] = (pixInt & 16711680) >> 16;
                sir[1] = (pixInt & 65280) >> 8;
                sir[2] = pixInt & 255;
                int rbs = picRefW - Math.abs(j);
                sumR += sir[0] * rbs;
                totalR += sir[1] * rbs;
                sumB += sir[2] * rbs;
                // Running sums of the window's left half (centre included) and right half are kept
                // separately, so each step can shift every weight by one.
                if (j > 0) {
                    outSumB += sir[0];
                    outSumG += sir[1];
                    outSumR += sir[2];
                } else {
                    inSumB += sir[0];
                    inSumG += sir[1];
                    inSumR += sir[2];
                }
            }
            int stackpointer = radius;
            for (int j2 = 0; j2 < picWidth; j2++) {
                // Writes the average, then subtracts the left-half sum, removes the oldest slot
                // and loads the pixel at x+radius+1, clamped to the last column.
                newR[picIndex] = dv[sumR];
                newG[picIndex] = dv[totalR];
                newB[picIndex] = dv[sumB];
                int sumR2 = sumR - inSumB;
                int totalR2 = totalR - inSumG;
                int sumB2 = sumB - inSumR;
                int[] sir2 = win[((stackpointer - radius) + maskWidth) % maskWidth];
                int inSumB2 = inSumB - sir2[0];
                int inSumG2 = inSumG - sir2[1];
                int inSumR2 = inSumR - sir2[2];
                if (i == 0) {
                    // Clamped indices are the same for every row, so they are computed on the
                    // first row only.
                    vMin[j2] = Math.min(j2 + radius + 1, pixWidth);
                }
                int pixInt2 = pix[picRefH + vMin[j2]];
                sir2[0] = (pixInt2 & 16711680) >> 16;
                sir2[1] = (pixInt2 & 65280) >> 8;
                sir2[2] = pixInt2 & 255;
                int inSumB3 = outSumB + sir2[0];
                int inSumG3 = outSumG + sir2[1];
                int inSumR3 = outSumR + sir2[2];
                sumR = sumR2 + inSumB3;
                totalR = totalR2 + inSumG3;
                sumB = sumB2 + inSumR3;
                stackpointer++;
                // Advances the ring pointer; the new centre slot moves from the right-half sum
                // into the left-half sum.
                int stackpointer2 = stackpointer % maskWidth;
                int[] sir3 = win[stackpointer2 % maskWidth];
                inSumB = inSumB2 + sir3[0];
                inSumG = inSumG2 + sir3[1];
                inSumR = inSumR2 + sir3[2];
                outSumB = inSumB3 - sir3[0];
                outSumG = inSumG3 - sir3[1];
                outSumR = inSumR3 - sir3[2];
                picIndex++;
            }
            picRefH += picWidth;
        }
        for (int j3 = 0; j3 < picWidth; j3++) {
            int totalR3 = 0;
            int outSumR3 = 0;
            int sumR3 = 0;
            // Starts radius rows above the first row. Math.max clamps reads to row 0, and yp2
            // stops advancing at the last row, so edge rows repeat.
            int yp2 = (-radius) * picWidth;
            int inSumB4 = 0;
            int inSumG4 = 0;
            int inSumR4 = 0;
            int outSumB2 = 0;
            int outSumG2 = 0;
            int outSumR4 = 0;
            for (int i2 = -radius; i2 <= radius; i2++) {
                int yi29 = Math.max(0, yp2) + j3;
                int[] s2 = win[i2 + radius];
                s2[0] = newR[yi29];
                s2[1] = newG[yi29];
                s2[2] = newB[yi29];
                int rs2 = picRefW - Math.abs(i2);
                totalR3 += newR[yi29] * rs2;
                outSumR3 += newG[yi29] * rs2;
                sumR3 += newB[yi29] * rs2;
                if (i2 > 0) {
                    outSumB2 += s2[0];
                    outSumG2 += s2[1];
                    outSumR4 += s2[2];
                } else {
                    inSumB4 += s2[0];
                    inSumG4 += s2[1];
                    inSumR4 += s2[2];
                }
                if (i2 < pixHeight) {
                    yp2 += picWidth;
                }
            }
            int yi2 = j3;
            int stackpointer3 = radius;
            for (int j4 = 0; j4 < picHeight; j4++) {
                // Keeps the original top byte (alpha) and packs the three averaged channels below
                // it.
                pix[yi2] = (pix[yi2] & -16777216) | (dv[totalR3] << 16) | (dv[outSumR3] << 8) | dv[sumR3];
                int totalR4 = totalR3 - inSumB4;
                int outSumR5 = outSumR3 - inSumG4;
                int sumR4 = sumR3 - inSumR4;
                int[] s3 = win[((stackpointer3 - radius) + maskWidth) % maskWidth];
                int inSumB5 = inSumB4 - s3[0];
                int inSumG5 = inSumG4 - s3[1];
                int inSumR5 = inSumR4 - s3[2];
                if (j3 == 0) {
                    // Row offsets, already multiplied by the width and clamped to the last row.
                    vMin[j4] = Math.min(j4 + picRefW, pixHeight) * picWidth;
                }
                int yi3 = vMin[j4] + j3;
                s3[0] = newR[yi3];
                s3[1] = newG[yi3];
                s3[2] = newB[yi3];
                int outSumB3 = outSumB2 + s3[0];
                int outSumG3 = outSumG2 + s3[1];
                int outSumR6 = outSumR4 + s3[2];
                totalR3 = totalR4 + outSumB3;
                outSumR3 = outSumR5 + outSumG3;
                sumR3 = sumR4 + outSumR6;
                stackpointer3++;
                stackpointer3 %= maskWidth;
                int[] sir4 = win[stackpointer3 % maskWidth];
                inSumB4 = inSumB5 + sir4[0];
                inSumG4 = inSumG5 + sir4[1];
                inSumR4 = inSumR5 + sir4[2];
                outSumB2 = outSumB3 - sir4[0];
                outSumG2 = outSumG3 - sir4[1];
                outSumR4 = outSumR6 - sir4[2];
                yi2 += picWidth;
            }
        }
        bitmap.setPixels(pix, 0, picWidth, 0, 0, picWidth, picHeight);
        return bitmap;
    }

}
