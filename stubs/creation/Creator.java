// Stand-in for a library's creator callback: makes one new object on request.
package creation;

public interface Creator {
    Object create();
}
