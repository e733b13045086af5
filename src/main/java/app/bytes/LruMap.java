/*
 * Size-capped map in access order that drops the least recently accessed entry once a put pushes
 * size past maxSize.
 */
package app.bytes;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap<K, V> extends LinkedHashMap<K, V> {

  private final int maxSize;

  public LruMap(int maxSize) {
    super(maxSize + 1, 1, true);
    this.maxSize = maxSize;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
    return size() > maxSize;
  }

}
