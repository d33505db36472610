package norvora.util.client.model;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.view.Style;
import norvora.util.common.domain.Domain;
import norvora.util.common.path.Path;

/**
 * Builds a field.
 */
public final class DefaultFieldBuilder extends AbstractComponentBuilder<Field>
  implements FieldBuilder {

  Path sourcePath;

  Path targetPath;

  Path optionsPath;

  Path optionsAliasPath;

  Domain domain;

  /**
   * {@inheritDoc} A field's binding and domain are taken too.
   */
  @Override
  public void copy(Component component) {
    super.copy(component);
    // Reset first so that a non-field, or a field with no binding, leaves nothing from an earlier
    // copy.
    sourcePath = null;
    targetPath = null;
    optionsPath = null;
    optionsAliasPath = null;
    domain = null;
    if (component instanceof Field) {
      final Field field = (Field) component;
      final Binding binding = field.getBinding();
      if (binding != null) {
        sourcePath = binding.getSourcePath();
        targetPath = binding.getTargetPath();
        optionsPath = binding.getOptionsPath();
        optionsAliasPath = binding.getOptionsAliasPath();
      }
      // The domain is taken even when the binding is null.
      domain = field.getDomain();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setDomain(Domain domain) {
    this.domain = domain;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setSourcePath(Path path) {
    this.sourcePath = path;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setTargetPath(Path path) {
    this.targetPath = path;
  }

  /**
   * @param path the path of the options a value is chosen from.
   */
  public void setOptionsPath(Path path) {
    this.optionsPath = path;
  }

  /**
   * @param path the path of the options' labels.
   */
  public void setOptionsAliasPath(Path path) {
    this.optionsAliasPath = path;
  }

  @Override
  void applyIndex(int index) {
    super.applyIndex(index);
    // All four binding paths take the same index as the component itself.
    sourcePath = applyIndex(sourcePath, index);
    targetPath = applyIndex(targetPath, index);
    optionsPath = applyIndex(optionsPath, index);
    optionsAliasPath = applyIndex(optionsAliasPath, index);
  }

  /**
   * {@inheritDoc} A field without a style takes its domain's.
   */
  @Override
  Style parameterDefaults() {
    // An explicit style wins. Without one, a ClientDomain's defaults are used; otherwise there are
    // none (null).
    return style == null && domain instanceof ClientDomain
      ? ((ClientDomain) domain).getParameterDefaults() : style;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Field getComponent() {
    return new DefaultField(this);
  }
}
