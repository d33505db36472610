/*
 * Adds a domain to the immutable component, along with a binding built from the builder's four
 * paths.
 */
package norvora.util.client.model;

import norvora.util.common.domain.Domain;

/**
 * An immutable field.
 */
final class DefaultField extends DefaultComponent implements Field {

  private final Binding binding;

  private final Domain domain;

  DefaultField(DefaultFieldBuilder b) {
    super(b);
    // Always created, even when every path is null, so getBinding never returns null.
    this.binding = new DefaultBinding(b.sourcePath, b.targetPath, b.optionsPath, b.optionsAliasPath);
    this.domain = b.domain;
  }

  @Override
  public Binding getBinding() {
    return binding;
  }

  @Override
  public Domain getDomain() {
    return domain;
  }
}
