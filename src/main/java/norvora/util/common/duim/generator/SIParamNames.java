package norvora.util.common.duim.generator;

/**
 * The parameter names of server-interface components. The renderers that implement it name the
 * parameters themselves (<code>norvora-util-duim::si-name</code>, <code>si-class</code>,
 * <code>si-operation</code> and <code>si-phase</code>), so it declares none.
 */
public interface SIParamNames {
}
