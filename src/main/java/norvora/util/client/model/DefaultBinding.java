/*
 * Holds the four binding paths exactly as given, any of which may be null; DefaultField builds one
 * from its builder's paths, so a field always has a binding.
 */
package norvora.util.client.model;

import norvora.util.common.path.Path;

/**
 * An immutable binding; every path may be null.
 */
final class DefaultBinding implements Binding {

  private final Path source;

  private final Path target;

  private final Path options;

  /**
   * Path of the labels for the options that optionsPath lists.
   */
  private final Path optionsAlias;

  DefaultBinding(Path source, Path target, Path options, Path optionsAlias) {
    this.source = source;
    this.target = target;
    this.options = options;
    this.optionsAlias = optionsAlias;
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
  public Path getOptionsPath() {
    return options;
  }

  @Override
  public Path getOptionsAliasPath() {
    return optionsAlias;
  }
}
