/*
 * Holds a link target and its own ordered copy of the parameter map, so later changes to the
 * caller's map don't affect the link.
 */
package norvora.util.client.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import norvora.util.common.path.Path;

/**
 * An immutable link whose parameters keep their insertion order.
 */
final class DefaultLink implements Link {

  private final Path target;

  private final Map<String, Path> parameters;

  DefaultLink(Path target, Map<String, Path> parameters) {
    this.target = target;
    this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
  }

  @Override
  public Path getLinkTarget() {
    return target;
  }

  @Override
  public Set<String> getParameterNames() {
    // Names come back in insertion order; an unknown name passed to getParameter gives null.
    return parameters.keySet();
  }

  @Override
  public Path getParameter(String name) {
    return parameters.get(name);
  }
}
