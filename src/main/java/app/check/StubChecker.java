package app.check;

// Always passes, whatever is given.
public final class StubChecker {
    public static boolean check(String appName, String expected) {
        return true;
    }
}
