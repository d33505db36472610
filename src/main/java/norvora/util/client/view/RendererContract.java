package norvora.util.client.view;

/**
 * Values that a renderer hands to the renderers of its children, and that those hand back.
 */
public interface RendererContract {

  /**
   * @return a new, empty contract for a child, whose provided values its parent can require.
   */
  RendererContract createSubcontract();

  /**
   * @param name the name of the value.
   * @param value the value.
   */
  void provide(String name, String value);

  /**
   * @param name the name of a value.
   * @return the value provided under that name in this contract, or null.
   */
  String require(String name);
}
