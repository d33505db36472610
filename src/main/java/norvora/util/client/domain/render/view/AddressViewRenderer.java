package norvora.util.client.domain.render.view;

import norvora.util.client.domain.render.edit.AddressEditRenderer;

/**
 * A customized extension of the {@link AddressEditRenderer} that provides a view of the address
 */
public class AddressViewRenderer extends AddressEditRenderer {


    /**
     * Same output as the edit renderer, only registered under the view renderer name.
     */
    @Override
    public String getName() {
        return "view-renderer";
    }
}
