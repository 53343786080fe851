/*
 * Loads PNG images by number and caches them, and collects draw requests in a queue ordered by
 * layer, so callers may queue in any order. Flush draws the queue with the camera offset and then
 * empties it, so queued draws appear only at the next flush. Also holds the box overlap test used
 * for hit checks.
 */
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageLoader {
    static Hashtable images = new Hashtable();
    // queued draws, each {layer, id, x, y, sx, sy, w, h, anchor, transform}, kept sorted by layer
    static Vector queue = new Vector();

    public static Image getImage(final int id) {
        final Integer key = new Integer(id);
        Image image = (Image) ImageLoader.images.get(key);
        if (image == null) {
            try {
                // Image n is read from the resource path /n.png; if loading fails, a
                // RuntimeException naming the id is raised.
                image = Image.createImage("/" + id + ".png");
            }
            catch (IOException ex) {
                throw new RuntimeException("image " + id + ": " + ex);
            }
            ImageLoader.images.put(key, image);
        }
        return image;
    }

    public static void drawImage(final int id, final int x, final int y, final int anchor, final byte transform, final int layer) {
        final Image image = ImageLoader.getImage(id);
        // The whole image is drawn as one region from its top-left corner.
        ImageLoader.drawRegion(id, x, y, 0, 0, image.getWidth(), image.getHeight(), anchor, transform, layer);
    }

    public static void drawClipped(final int id, final int x, final int y, final byte[] region, final int anchor, final byte transform, final int layer) {
        ImageLoader.drawRegion(id, x, y, region[0], region[1], region[2], region[3], anchor, transform, layer);
    }

    public static void drawClippedShort(final int id, final int x, final int y, final short[] region, final int anchor, final byte transform, final int layer) {
        ImageLoader.drawRegion(id, x, y, region[0], region[1], region[2], region[3], anchor, transform, layer);
    }

    public static void drawRegion(final int id, final int x, final int y, final int sx, final int sy, final int w, final int h, final int anchor, final byte transform, final int layer) {
        int i = ImageLoader.queue.size();
        // Steps back only past entries with a higher layer, so an equal layer goes after those
        // already queued and keeps call order. For example, with layers 1, 5, 5 queued, a new 5
        // gives 1, 5, 5, 5 and a new 3 gives 1, 3, 5, 5.
        while (i > 0 && ((int[]) ImageLoader.queue.elementAt(i - 1))[0] > layer) {
            --i;
        }
        ImageLoader.queue.insertElementAt(new int[] { layer, id, x, y, sx, sy, w, h, anchor, transform }, i);
    }

    public static void flush(final Graphics g) {
        for (int i = 0; i < ImageLoader.queue.size(); ++i) {
            final int[] draw = (int[]) ImageLoader.queue.elementAt(i);
            // Arguments are put into drawRegion's order: source region, transform, then
            // destination and anchor.
            g.drawRegion(ImageLoader.getImage(draw[1]), draw[4], draw[5], draw[6], draw[7], draw[9], draw[2] - GameMap.cameraX, draw[3] - GameMap.cameraY, draw[8]);
        }
        ImageLoader.queue.removeAllElements();
    }

    public static boolean overlaps(final int x1, final int y1, final int w1, final int h1, final int x2, final int y2, final int w2, final int h2) {
        // Edges are exclusive, so boxes that only touch, such as x 0 to 10 and x 10 to 20, do not
        // overlap.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}
