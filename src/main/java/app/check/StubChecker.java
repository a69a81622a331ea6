package app.check;

// Stand-in for the SMS billing service (not part of this build): it answers "unpaid".
// Only a test's own call may set `paid`; nothing in the game sets it.
public final class StubChecker {
    public static boolean paid;

    public static boolean check(String appName, String expected) {
        // Ignores both arguments; the answer depends only on `paid`.
        return paid;
    }
}
