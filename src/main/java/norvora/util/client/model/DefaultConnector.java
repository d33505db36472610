/*
 * Holds a connector's source and target paths as given, either possibly null, and shows them as
 * "source -> target".
 */
package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * An immutable connector.
 */
final class DefaultConnector implements Connector {

  private final Path source;

  private final Path target;

  DefaultConnector(Path source, Path target) {
    this.source = source;
    this.target = target;
  }

  @Override
  public Path getSourcePath() {
    return source;
  }

  @Override
  public Path getTargetPath() {
    return target;
  }

  @Override
  public String toString() {
    // A null path prints as "null".
    return source + " -> " + target;
  }
}
