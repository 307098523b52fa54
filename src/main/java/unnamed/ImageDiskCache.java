/*
 * Adds no members; it gives DiskCache an image-specific type name.
 */
package unnamed;

public interface ImageDiskCache extends DiskCache {
}
