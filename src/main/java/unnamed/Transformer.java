/*
 * Single-method contract that maps a TransformInput to a TransformResult.
 */
package unnamed;

public interface Transformer {
    TransformResult transform(TransformInput input);
}
