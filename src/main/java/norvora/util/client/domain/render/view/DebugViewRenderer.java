package norvora.util.client.domain.render.view;

import norvora.util.client.domain.render.edit.DebugEditRenderer;

/**
 * A customized extension of the {@link DebugEditRenderer} that provides a debug form of the view.
 */
public class DebugViewRenderer extends DebugEditRenderer {


  public DebugViewRenderer() {}

  /**
   * Uses the debug edit output, registered under the view renderer name.
   */
  @Override
  public String getName() {
    return "view-renderer";
  }

}
