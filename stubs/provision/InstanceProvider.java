// Stand-in for a dependency-injection component interface: hands out the instance the graph builds.
package provision;

public interface InstanceProvider {
    Object getPlatformView();
}
