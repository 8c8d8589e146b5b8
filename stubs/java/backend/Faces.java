// Part of the stand-in for the app's backend (see Backend): turns an image into a face vector,
// the mean-centred, unit-length 8x8 grayscale downscale of its centre square, and compares them.
package backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class Faces {
    static final int SIDE = 8;
    /** Below this spread of gray levels (0..255) the picture is taken to hold no face. */
    static final double MIN_SPREAD = 8.0;

    private Faces() {
    }

    /** The decoded image, or null when the bytes are no image ImageIO can read. */
    static BufferedImage decode(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static BufferedImage centreSquare(BufferedImage image) {
        int side = Math.min(image.getWidth(), image.getHeight());
        return image.getSubimage((image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
    }

    /** The SIDE x SIDE gray levels of the image, each the mean of its area. */
    static double[] grayCells(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        double[] cells = new double[SIDE * SIDE];
        for (int cy = 0; cy < SIDE; cy++) {
            int y0 = cy * h / SIDE, y1 = Math.max(y0 + 1, (cy + 1) * h / SIDE);
            for (int cx = 0; cx < SIDE; cx++) {
                int x0 = cx * w / SIDE, x1 = Math.max(x0 + 1, (cx + 1) * w / SIDE);
                double sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int rgb = image.getRGB(Math.min(x, w - 1), Math.min(y, h - 1));
                        sum += 0.299 * (rgb >> 16 & 255) + 0.587 * (rgb >> 8 & 255) + 0.114 * (rgb & 255);
                    }
                }
                cells[cy * SIDE + cx] = sum / ((y1 - y0) * (x1 - x0));
            }
        }
        return cells;
    }

    static double spread(double[] cells) {
        double mean = 0, var = 0;
        for (double c : cells) mean += c / cells.length;
        for (double c : cells) var += (c - mean) * (c - mean) / cells.length;
        return Math.sqrt(var);
    }

    /** Mean-centred and scaled to length 1 (all zeros for a flat picture). */
    static double[] vector(double[] cells) {
        double mean = 0, norm = 0;
        for (double c : cells) mean += c / cells.length;
        double[] v = new double[cells.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = cells[i] - mean;
            norm += v[i] * v[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < v.length && norm > 0; i++) v[i] = Math.round(v[i] / norm * 1e6) / 1e6;
        return v;
    }

    /** How alike two face vectors are, from 0 (opposite) to 1 (the same). */
    static double match(double[] a, double[] b) {
        double dot = 0, na = 0, nb = 0;
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            dot += a[i] * b[i];
            na += a[i] * a[i];
            nb += b[i] * b[i];
        }
        double cos = na == 0 || nb == 0 ? 0 : dot / Math.sqrt(na * nb);
        return (cos + 1) / 2;
    }

    /** The gray cells given as hex bytes, e.g. "ff00..", one per cell. */
    static double[] cellsOfHex(String hex) {
        double[] cells = new double[hex.length() / 2];
        for (int i = 0; i < cells.length; i++) cells[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return cells;
    }

    /** The cells drawn as a gray picture of side * scale pixels. */
    static BufferedImage picture(double[] cells, int scale) {
        BufferedImage image = new BufferedImage(SIDE * scale, SIDE * scale, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int g = (int) Math.round(cells[(y / scale) * SIDE + x / scale]);
                image.setRGB(x, y, g << 16 | g << 8 | g);
            }
        }
        return image;
    }

    static BufferedImage scaled(BufferedImage image, int side) {
        BufferedImage out = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, side, side, null);
        g.dispose();
        return out;
    }

    static byte[] encode(BufferedImage image, String format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
