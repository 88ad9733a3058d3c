// Stand-in for the platform-internal dalvik.system.Zygote, which apps cannot link against; the
// code only names the class.
package dalvik.system;

public class Zygote {
}
