// Stand-in for a library's handle on its built component.
package components;

public final class ComponentHandle {
    public final Component component;

    public ComponentHandle(Component component) {
        this.component = component;
    }
}
