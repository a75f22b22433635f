/*
 * Three render-mode constants; their declaration order fixes each one's ordinal.
 */
package unnamed;

public enum RenderMode {
    RENDER_OVERRIDE,
    RENDER_OPEN,
    RENDER_OPEN_OVERRIDE
}
