package norvora.util.client.domain.render.edit;

import norvora.util.client.domain.render.view.ComponentAdapterViewRenderer;

/**
 * The edit renderer implementation for component adapters. It extends the
 * Component Adapter view renderer and reports the "edit-renderer" purpose
 * as its name.
 */
public class ComponentAdapterEditRenderer extends ComponentAdapterViewRenderer{

  public String getName(){
    // This name makes the adapter count as an edit renderer, for example when a code table
    // renderer checks its plug-ins.
    return "edit-renderer";
  }

}
