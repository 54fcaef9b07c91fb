/*
 * Implementers expose their attributes as a string-to-string map.
 */
package attribute;

import java.util.Map;

public interface AttributeSource {
    Map<String, String> getAttributes();
}
